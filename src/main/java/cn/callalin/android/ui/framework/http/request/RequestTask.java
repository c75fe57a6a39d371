/*
 * Executes the request on the thread that calls run, then wraps the success or error callback in a
 * Runnable handed to ToastUtils.post. With no callback, both results and RequestException errors
 * are dropped. Exceptions other than RequestException propagate out of run.
 */
package cn.callalin.android.ui.framework.http.request;

import cn.callalin.android.core.api.exception.WeakRefLostException;
import cn.callalin.android.core.utils.ToastUtils;
import cn.callalin.android.ui.framework.http.exception.RequestException;

/**
 * Runs a request and posts the result or the RequestException to the callback through
 * ToastUtils.post.
 */
class RequestTask implements Runnable {

    /**
     * Package-private and not assigned here. It must be set before run, which reads it without a
     * null check.
     */
    BaseRequest request;

    @Override
    public void run() {
        try {
            // execute() 会抛出未声明的 RequestException
            if (false) {
                throw (RequestException) null;
            }
            // On failure this throws RequestException, so onSuccess is posted only with a non-null
            // model.
            final Object result = request.execute();
            if (request.callback != null) {
                // result and exception are captured final, so the posted Runnables can read them
                // later.
                ToastUtils.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            //noinspection unchecked
                            request.callback.onSuccess(result);
                        } catch (WeakRefLostException e) {
                            // 弱引用已失效，忽略
                        }
                    }
                });
            }
        } catch (final RequestException exception) {
            // onError receives the RequestException unchanged, including any error code copied
            // from an ApiException.
            if (request.callback != null) {
                ToastUtils.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            request.callback.onError(exception);
                        } catch (WeakRefLostException e) {
                            // 弱引用已失效，忽略
                        }
                    }
                });
            }
        }
    }

}
