package cn.callalin.android.sdk.advert.exception;

/**
 * Thrown when no ad item is left to show.
 */
public class AdListNotFoundException extends RuntimeException {

    public AdListNotFoundException() {
        super();
    }

    public AdListNotFoundException(String message) {
        super(message);
    }

    public AdListNotFoundException(Throwable cause) {
        super(cause);
    }

    public AdListNotFoundException(String message, Throwable cause) {
        super(message, cause);
    }
}
