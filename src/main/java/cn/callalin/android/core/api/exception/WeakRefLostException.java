package cn.callalin.android.core.api.exception;

/**
 * The object a background task works for (an activity, a fragment, a view) is gone or finishing.
 */
public class WeakRefLostException extends RuntimeException {

    public WeakRefLostException() {
        super();
    }

    public WeakRefLostException(String message) {
        super(message);
    }
}
