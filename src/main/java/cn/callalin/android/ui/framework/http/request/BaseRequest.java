/*
 * Performs one HTTP request synchronously and turns the response into a model, throwing
 * RequestException on any failure. The constructor fixes the method, host, sign key, parameters
 * and callback, and builds the URL once. The cache flag and configs are read only when execute
 * runs. Each execute creates a fresh runner, either an ApiClient or a CacheAwareRequester
 * subclass. Both answer their host, sign key, config and extra-param hooks from this request's
 * fields through a shared RequestRunner, which also performs the send and parse. Subclasses supply
 * parseResponse.
 */
package cn.callalin.android.ui.framework.http.request;

import android.net.Uri;
import android.support.annotation.NonNull;

import cn.callalin.android.core.api.ApiClient;
import cn.callalin.android.core.api.ApiResponse;
import cn.callalin.android.core.api.cache.CacheAwareRequester;
import cn.callalin.android.core.api.cache.CacheConfig;
import cn.callalin.android.core.api.exception.ApiException;
import cn.callalin.android.core.api.exception.HttpException;
import cn.callalin.android.core.api.exception.InternalException;
import cn.callalin.android.core.api.request.body.RequestConfig;
import cn.callalin.android.core.data.params.NameValuePair;
import cn.callalin.android.core.utils.ListUtils;
import cn.callalin.android.core.utils.LogUtils;
import cn.callalin.android.core.utils.StringUtils;
import cn.callalin.android.ui.framework.http.callback.ResponseCallback;
import cn.callalin.android.ui.framework.http.exception.RequestException;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 基础请求实现
 *
 * @param <T> 成功之后返回的 Model
 */
public abstract class BaseRequest<T> {

    private static final String LOG_TAG = BaseRequest.class.getName();

    /**
     * RequestRunner treats 0 as GET and 1 as POST. Any other value sends nothing and fails as a
     * missing response.
     */
    private final int httpMethod;
    private final String apiHost;
    private final String url;

    private final String signKey;
    /**
     * For GET these values are built into url; for POST they are sent as name/value pairs.
     */
    private final Map<String, String> queryParams;
    private final Map<String, String> extraParams;

    /**
     * Package-private so RequestTask can deliver results; this class never calls it.
     */
    final ResponseCallback<T> callback;

    // 缓存策略配置
    private boolean useCache = false;
    /**
     * Read only when useCache is true, and may remain null.
     */
    private CacheConfig cacheConfig = null;

    // 请求策略
    private RequestConfig requestConfig = null;

    public BaseRequest(int httpMethod,
                       String apiHost,
                       String baseUrl,
                       String signKey,
                       Map<String, String> queryParams,
                       Map<String, String> extraParams,
                       ResponseCallback<T> callback) {
        this.httpMethod = httpMethod;
        this.signKey = signKey;
        this.queryParams = queryParams;
        this.extraParams = extraParams;
        this.callback = callback;
        this.apiHost = apiHost;
        // Computed once here. For GET, later changes to the queryParams map do not reach the URL,
        // whereas POST pairs are built from the map at execute time.
        this.url = buildUrl(
                baseUrl,
                queryParams,
                httpMethod
        );
    }

    /**
     * The setters affect only later execute calls, since each call reads the current values.
     */
    public void setUseCache(boolean useCache) {
        this.useCache = useCache;
    }

    public void setCacheConfig(CacheConfig cacheConfig) {
        this.cacheConfig = cacheConfig;
    }

    public void setRequestConfig(RequestConfig requestConfig) {
        this.requestConfig = requestConfig;
    }

    /**
     * Never returns null: it returns the parsed model or throws RequestException without declaring
     * it.
     */
    @NonNull
    public T execute() {
        // A new runner is built on each call, so cache settings changed between calls take effect.
        return useCache
                ? new CachedRequestRunner(cacheConfig).execute()
                : new NetworkRequestRunner().execute();
    }

    /**
     * 当且仅当 method 为 GET (0) 时，才需要根据参数构造 URL 路径
     */
    private String buildUrl(String baseUrl, Map<String, String> queryParams, int httpMethod) {
        // Example: baseUrl "/list" with GET and {page=2} yields "/list?page=2", with values
        // encoded by Uri.Builder. POST, null or empty parameters leave baseUrl unchanged.
        String url = baseUrl;
        if (queryParams != null && !ListUtils.isEmpty(queryParams)
                && httpMethod == 0) {
            Uri.Builder uriBuilder = Uri.parse(baseUrl).buildUpon();
            for (Map.Entry<String, String> item : queryParams.entrySet()) {
                uriBuilder.appendQueryParameter(item.getKey(), item.getValue());
            }
            url = uriBuilder.toString();
        }
        return url;
    }

    /**
     * Always returns a new list, which is empty when the map has no entries.
     */
    private List<NameValuePair> toPairs(Map<String, String> map) {
        List<NameValuePair> pairs = new ArrayList<>();
        if (!ListUtils.isEmpty(map)) {
            for (Map.Entry<String, String> item : map.entrySet()) {
                pairs.add(new NameValuePair(item.getKey(), item.getValue()));
            }
        }
        return pairs;
    }

    /**
     * 统一处理并抛出异常
     */
    private <E extends Exception> void handleException(E e) {
        // Never returns normally. It wraps e in a RequestException, using a fixed fallback message
        // when e is null or has an empty message. It copies the error code from an ApiException,
        // logs the failure with the url and rethrows unchecked. Callers rely on this to skip the
        // rest of their step.
        RequestException exception;
        if (e == null || StringUtils.isEmpty(e.getMessage())) {
            exception = new RequestException("网络出错啦");
        } else {
            exception = new RequestException(e.getMessage());
        }
        if (e instanceof ApiException) {
            exception.setErrorCode(((ApiException) e).getErrorCode());
        }
        logError(exception);
        // The throw keyword only makes the non-returning path visible to flow analysis;
        // sneakyThrow itself already throws.
        throw sneakyThrow(exception);
    }

    private void logError(RequestException exception) {
        LogUtils.error(LOG_TAG, "请求失败, url 为 = " + url + " , 失败信息为 = " + exception.getMessage());
    }

    protected abstract T parseResponse(ApiResponse apiResponse);

    /**
     * 不声明 throws 地抛出任意异常
     */
    @SuppressWarnings("unchecked")
    private static <X extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws X {
        // The cast to X is erased, so any Throwable escapes without a throws clause. At the call
        // site X is inferred as RuntimeException.
        throw (X) thrown;
    }

    /**
     * Plain network path. The ApiClient hooks are answered from this request's fields via the
     * runner, and the transport uses this client's httpGet and httpPost.
     */
    private class NetworkRequestRunner extends ApiClient {

        /**
         * The anonymous transport binds httpGet and httpPost of this enclosing runner instance, so
         * RequestRunner does not depend on which base class sends the request.
         */
        private RequestRunner runner = new RequestRunner(new RequestTransport() {
            @Override
            public ApiResponse get(String url) {
                return httpGet(url);
            }

            @Override
            public ApiResponse post(String url, List<NameValuePair> params)
                    throws ApiException, HttpException, InternalException {
                return httpPost(url, params);
            }
        });

        /**
         * @see ApiClient#getApiHost()
         */
        @Override
        protected String getApiHost() {
            return runner.getApiHost();
        }

        /**
         * @see ApiClient#getSignKey()
         */
        @Override
        protected String getSignKey() {
            return runner.getSignKey();
        }

        /**
         * @see ApiClient#getRequestConfig()
         */
        @Override
        protected RequestConfig getRequestConfig() {
            return runner.getRequestConfig();
        }

        /**
         * @see ApiClient#getExtraParams()
         */
        @Override
        protected Map<String, String> getExtraParams() {
            return runner.getExtraParams();
        }

        public T execute() {
            return runner.execute();
        }

    }

    /**
     * Same delegation as the network runner, but built on CacheAwareRequester and configured with
     * a CacheConfig.
     */
    private class CachedRequestRunner extends CacheAwareRequester {

        private RequestRunner runner = new RequestRunner(new RequestTransport() {
            @Override
            public ApiResponse get(String url) {
                return httpGet(url);
            }

            @Override
            public ApiResponse post(String url, List<NameValuePair> params)
                    throws ApiException, HttpException, InternalException {
                return httpPost(url, params);
            }
        });

        public CachedRequestRunner(CacheConfig config) {
            // cacheConfig is null if setCacheConfig was never called. It is combined through
            // mergeConfig with a new CacheConfig.create().
            super(mergeConfig(config, CacheConfig.create()));
        }

        /**
         * @see CacheAwareRequester#getApiHost()
         */
        @Override
        protected String getApiHost() {
            return runner.getApiHost();
        }

        /**
         * @see CacheAwareRequester#getSignKey()
         */
        @Override
        protected String getSignKey() {
            return runner.getSignKey();
        }

        /**
         * @see CacheAwareRequester#getRequestConfig()
         */
        @Override
        protected RequestConfig getRequestConfig() {
            return runner.getRequestConfig();
        }

        /**
         * @see CacheAwareRequester#getExtraParams()
         */
        @Override
        protected Map<String, String> getExtraParams() {
            return runner.getExtraParams();
        }

        public T execute() {
            return runner.execute();
        }

    }

    /**
     * Logic shared by both runners: it exposes the outer request's fields to the hooks and
     * performs send-then-parse.
     */
    private class RequestRunner {

        private RequestTransport transport;

        public RequestRunner(RequestTransport transport) {
            this.transport = transport;
        }

        public String getApiHost() {
            return apiHost;
        }

        public String getSignKey() {
            return signKey;
        }

        public RequestConfig getRequestConfig() {
            return requestConfig;
        }

        public Map<String, String> getExtraParams() {
            return extraParams;
        }

        /**
         * Runs in two stages, and a failure in either ends in handleException. First comes the
         * transport call chosen by httpMethod, where a null response, including from an unknown
         * method, becomes HttpException. Then comes parseResponse, where any exception or a null
         * model is wrapped. Because handleException always throws, the returned model is never
         * null.
         */
        public T execute() {
            ApiResponse response = null;
            try {
                switch (httpMethod) {
                    case 0: // GET
                        response = transport.get(url);
                        break;
                    case 1: // POST
                        // POST converts queryParams into pairs at this moment.
                        response = transport.post(url, toPairs(queryParams));
                        break;
                }
                if (response == null) {
                    // Thrown inside the try, so the same catch wraps it into a RequestException.
                    throw new HttpException();
                }
            } catch (ApiException | InternalException | HttpException e) {
                handleException(e);
            }

            // Parse result
            T model = null;
            try {
                model = parseResponse(response);
                // Caught just below and rewrapped with the same message.
                if (model == null) {
                    throw new RequestException("解析失败");
                }
            } catch (Exception e) {
                handleException(e);
            }

            return model;
        }

    }

    /**
     * Lets RequestRunner issue GET and POST without knowing which base class implements them.
     */
    private interface RequestTransport {

        ApiResponse get(String url);

        ApiResponse post(String url, List<NameValuePair> pairs)
                throws ApiException, HttpException, InternalException;

    }

}
