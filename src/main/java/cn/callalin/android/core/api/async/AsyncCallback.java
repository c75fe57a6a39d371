/*
 * Callback contract for AsyncExecutor: call runs in the background, and its result or exception
 * goes to onSuccess or onError, with onStart run before and onFinish after.
 */
package cn.callalin.android.core.api.async;

import cn.callalin.android.core.api.exception.ApiException;
import cn.callalin.android.core.api.exception.HttpException;
import cn.callalin.android.core.api.exception.InternalException;

public interface AsyncCallback<T> {

    void onStart();

    T call() throws ApiException, HttpException, InternalException;

    void onSuccess(T t);

    void onError(Exception e);

    void onFinish();
}
