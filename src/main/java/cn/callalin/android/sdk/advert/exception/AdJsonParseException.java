package cn.callalin.android.sdk.advert.exception;

/**
 * Thrown when the ad JSON can't be parsed.
 */
public class AdJsonParseException extends RuntimeException {

    public AdJsonParseException() {
        super();
    }

    public AdJsonParseException(String message) {
        super(message);
    }

    public AdJsonParseException(Throwable cause) {
        super(cause);
    }

    public AdJsonParseException(String message, Throwable cause) {
        super(message, cause);
    }
}
