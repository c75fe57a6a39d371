package cn.callalin.android.core.api.exception;

/**
 * The request did not get a usable answer: no network, a time-out or an HTTP status other than 2xx.
 */
public class HttpException extends Exception {

    /** The HTTP status of a non-2xx answer; 0 when no answer came. */
    private int httpStatusCode;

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

    public HttpException(int httpStatusCode, String message) {
        super(message);
        this.httpStatusCode = httpStatusCode;
    }

    public int getHttpStatusCode() {
        return httpStatusCode;
    }
}
