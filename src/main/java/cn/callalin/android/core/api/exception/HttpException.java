package cn.callalin.android.core.api.exception;

/**
 * The request did not get a usable answer: no network, a time-out or an HTTP status other than 2xx.
 */
public class HttpException extends Exception {

    public HttpException() {
        super();
    }

    public HttpException(String message) {
        super(message);
    }

    public HttpException(Throwable cause) {
        super(cause);
    }

    public HttpException(String message, Throwable cause) {
        super(message, cause);
    }
}
