/*
 * Checked exception for request failures that carries an integer error code, which stays -1 unless
 * setErrorCode is called.
 */
package cn.callalin.android.ui.framework.http.exception;

public class RequestException extends Exception {

    private int errorCode = -1;

    public RequestException() {
        super();
    }

    public RequestException(String errorMsg) {
        super(errorMsg);
    }

    public void setErrorCode(int code) {
        this.errorCode = code;
    }

    public int getErrorCode() {
        return errorCode;
    }

}
