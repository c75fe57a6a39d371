/*
 * Base async listener that turns any failure into one of two abstract string callbacks, and leaves
 * call, onStart and onFinish as no-ops for subclasses to override.
 */
package cn.callalin.android.select.car.library.model;

import cn.callalin.android.core.api.async.AsyncCallback;
import cn.callalin.android.core.api.exception.ApiException;
import cn.callalin.android.core.api.exception.HttpException;

public abstract class AbstractListener<T> implements AsyncCallback<T> {
    @Override
    public T call() {
        return null;
    }

    @Override
    public void onStart() {

    }

    @Override
    public void onFinish() {

    }
    /**
     * An HttpException goes to onError(String), and an ApiException keeps its own error code. Any
     * other exception reaches onErrorWithCode with code -1; for example, an IllegalStateException
     * with message "x" becomes onErrorWithCode(-1, "x").
     */
    @Override
    public void onError(Exception exception) {
        if (exception instanceof HttpException) {
            onError(exception.getMessage());
        } else if (exception instanceof ApiException) {
            ApiException e = (ApiException) exception;
            onErrorWithCode(e.getErrorCode(), e.getMessage());
        } else {
            onErrorWithCode(-1, exception.getMessage());
        }
    }
    public abstract void onError(String message);

    public abstract void onErrorWithCode(int errorCode, String message);


}
