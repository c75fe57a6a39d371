package cn.callalin.android.core.api.exception;

/**
 * A fault on this side: an answer that can't be parsed, a bad argument or setting.
 */
public class InternalException extends Exception {

    public InternalException() {
        super();
    }

    public InternalException(String message) {
        super(message);
    }

    public InternalException(Throwable cause) {
        super(cause);
    }

    public InternalException(String message, Throwable cause) {
        super(message, cause);
    }
}
