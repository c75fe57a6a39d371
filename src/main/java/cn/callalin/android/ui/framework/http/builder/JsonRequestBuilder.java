/*
 * Subclasses describe one JSON request by supplying its base URL, path, API name, response class
 * and optional headers, and fill parameters through the buildParams hook. build() turns these into
 * a new JsonRequest on each call, with a freshly filled Params map and the builder's retry count
 * and callback. It then copies the cache and request settings onto that request. Params is a
 * string map that drops blank entries unless putEvenEmpty is used.
 */
package cn.callalin.android.ui.framework.http.builder;

import cn.callalin.android.core.api.cache.CacheConfig;
import cn.callalin.android.core.api.request.body.RequestConfig;
import cn.callalin.android.core.utils.StringUtils;
import cn.callalin.android.ui.framework.http.callback.RequestCallback;
import cn.callalin.android.ui.framework.http.request.JsonRequest;
import cn.callalin.android.ui.framework.http.request.Request;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public abstract class JsonRequestBuilder<T> {

    private int retryCount = 0;
    private boolean cacheEnabled = false;
    private CacheConfig cacheConfig = null;
    private RequestConfig requestConfig = null;
    private RequestCallback<T> callback;

    protected JsonRequestBuilder() {
    }

    protected void buildParams(Params params) {
    }

    protected abstract String getBaseUrl();

    protected abstract Class<T> getResponseClass();

    protected abstract String getPath();

    protected abstract String getApiName();

    protected Map<String, String> getHeaders() {
        return null;
    }

    /**
     * Runs buildParams on a new Params first, so the map is filled before it is handed to the
     * request; the abstract getters are called again on every build.
     */
    public final Request<T> build() {
        Params params = new JsonRequestBuilder.Params();
        buildParams(params);

        Request<T> request = new JsonRequest<T>(retryCount,
                                getApiName(),
                                getBaseUrl(),
                                getPath(),
                                params.getParamMap(),
                                getHeaders(),
                                callback,
                                getResponseClass());
        request.setCacheEnabled(cacheEnabled);
        request.setCacheConfig(cacheConfig);
        request.setRequestConfig(requestConfig);
        return request;
    }


    public static final class Params implements Serializable {

        private final Map<String, String> params = new HashMap<String, String>();

        /**
         * Skips the entry when the key is empty or the value is null or prints as empty:
         * put("page", 2) stores "2", while put("q", "") stores nothing.
         */
        public void put(String key, Object value) {
            if (!StringUtils.isEmpty(key) && value != null && !StringUtils.isEmpty(String.valueOf(value))) {
                params.put(key, String.valueOf(value));
            }
        }

        public void putEvenEmpty(String key, Object value) {
            if (!StringUtils.isEmpty(key)) {
                params.put(key, String.valueOf(value));
            }
        }

        public String get(String key) {
            return params.get(key);
        }

        public Map<String, String> getParamMap() {
            return params;
        }

        public void clear() {
            params.clear();
        }

        public boolean isEmpty() {
            return params.isEmpty();
        }
    }
}
