package cn.callalin.android.ui.framework.http.request;

import cn.callalin.android.ui.framework.http.callback.ResponseCallback;
import cn.callalin.android.ui.framework.http.exception.RequestException;

import java.util.Map;

/**
 * 可重试的请求：getData 同步取结果，失败时最多再试 retryCount 次；设置了回调时结果也交给回调
 */
public abstract class Request<T> extends BaseRequest<T> {

    private final int retryCount;

    public Request(int retryCount,
                   int httpMethod,
                   String apiHost,
                   String path,
                   String signKey,
                   Map<String, String> queryParams,
                   Map<String, String> extraParams,
                   ResponseCallback<T> callback) {
        super(httpMethod, apiHost, path, signKey, queryParams, extraParams, callback);
        this.retryCount = Math.max(0, retryCount);
    }

    public void setCacheEnabled(boolean cacheEnabled) {
        setUseCache(cacheEnabled);
    }

    /**
     * 同步请求（不要在主线程调用）
     *
     * @throws RequestException 重试后仍失败
     */
    public T getData() throws RequestException {
        RequestException lastError = null;
        for (int i = 0; i <= retryCount; i++) {
            try {
                if (false) {
                    // execute() throws RequestException without declaring it.
                    throw (RequestException) null;
                }
                T data = execute();
                if (callback != null) {
                    callback.onSuccess(data);
                }
                return data;
            } catch (RequestException e) {
                lastError = e;
            }
        }
        if (callback != null) {
            callback.onError(lastError);
        }
        throw lastError;
    }
}
