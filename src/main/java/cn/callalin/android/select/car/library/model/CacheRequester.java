/*
 * Base request for one API call: a subclass supplies the path and parameters, and request runs the
 * call on TaskExecutor and reports to a ResponseCallback. doRequest rebuilds url and params on
 * every call. It appends the params to the path for GET and for the cache key, or posts them as
 * name-value pairs, and can first deliver a fresh cached response. ResponseCallback parses the
 * data field of a successful response into its target type and forwards success, error and finish
 * to an AbstractListener. Callbacks are handed to ToastUtils.post unless isMainThreadCallback
 * returns false.
 */
package cn.callalin.android.select.car.library.model;

import android.text.TextUtils;

import cn.callalin.android.core.api.ApiResponse;
import cn.callalin.android.core.api.cache.CacheAwareRequester;
import cn.callalin.android.core.api.cache.CacheConfig;
import cn.callalin.android.core.api.cache.CacheMode;
import cn.callalin.android.core.api.cache.CachedResponse;
import cn.callalin.android.core.api.cache.impl.AcceptAllCache;
import cn.callalin.android.core.api.exception.HttpException;
import cn.callalin.android.core.config.AppConfig;
import cn.callalin.android.core.data.params.NameValuePair;
import cn.callalin.android.core.utils.LogUtils;
import cn.callalin.android.core.utils.ToastUtils;
import cn.callalin.android.select.car.library.utils.AscUrlParamMap;

import com.alibaba.fastjson.JSONObject;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class CacheRequester<T> extends CacheAwareRequester {

    /**
     * Replaced on each request by the result of buildParams; a null from buildParams keeps the
     * previous map.
     */
    private Map<String, String> params = new HashMap<>();
    private String url;
    /**
     * getRequestType returns this 0, meaning GET, unless a subclass overrides it; any other value
     * selects POST.
     */
    private int requestType = 0;
    private boolean mainThreadCallback = true;

    public CacheRequester() {

    }

    @Override
    protected String getApiHost() {
        if (AppConfig.isDebug()) {
            // 内部测试服
            return "http://api-test.example";

        } else {
            // 外部正式服
            return "http://api.example";
        }
    }

    @Override
    protected String getSignKey() {
        return "YOUR_SIGN_KEY";
    }

    protected String getPostBody() {
        return "";
    }

    protected boolean isMainThreadCallback() {
        return this.mainThreadCallback;
    }

    protected boolean isCacheEnabled() {
        return false;
    }

    protected int getRequestType() {
        return requestType;
    }

    public void beforeRequest() {

    }

    /**
     * Always takes the asynchronous, unencrypted path, so it returns at once and every result
     * arrives through the callback.
     */
    protected final void request(final ResponseCallback<T> callback) {
        doRequest(callback, false, false);
    }



    private ApiResponse doRequest(final ResponseCallback callback,
                                  final boolean fallback, final boolean needEncrypt) {
        // getPath and buildParams run again on every request, so each call sees the subclass's
        // current values.
        setUrl(getPath());
        setParams(buildParams());

        // path carries the query parameters and serves both GET and the cache key, while url is
        // the bare path used for POST.
        final String path = buildUrl();

        final String url = getUrl();

        // The fallback branch runs the request on the calling thread and returns the response, or
        // null if it throws, without touching any callback.
        if (fallback) {
            try {
                beforeRequest();
                if (getRequestType() == 0) {//GET
                    return httpGet(path);
                } else {//POST
                    if (needEncrypt) {
                        return httpPostEncrypted(url, getPostBody());
                    } else {
                        return httpPost(url, toParamList(getParams()));
                    }
                }
            } catch (Exception e) {
                LogUtils.debug("默认替换", e);
            }
        } else {
            // Without a callback nothing is sent at all, and null is returned.
            if (callback == null) {
                LogUtils.error("AscCacheRequester", "listener is null");
                return null;
            }

            if (isMainThreadCallback()) {
                ToastUtils.post(new Runnable() {
                    @Override
                    public void run() {
                        // notify start in main thread
                        callback.notifyStart();
                    }
                });
            } else {
                // notify start
                callback.notifyStart();
            }

            // The cache lookup and the server request run one after the other inside this single
            // task on a TaskExecutor thread.
            TaskExecutor.getInstance().execute(new Runnable() {

                @Override
                public void run() {
                    try {
                        // A fresh cache hit is delivered first with isCacheResponse true, and the
                        // server is still queried afterwards, so one request can give the listener
                        // onSuccess and onFinish twice. Cache errors are only logged.
                        if (isCacheEnabled()) {
                            // load cache
                            final CachedResponse cachedResponse = readCache(path);
                            final long currentTime = System.currentTimeMillis();
                            if (cachedResponse != null && isFresh(cachedResponse, currentTime)) {
                                if (isMainThreadCallback()) {
                                    ToastUtils.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            // callback in main thread
                                            callback.handleResponse(cachedResponse.getResponse(), true);
                                        }
                                    });
                                } else {
                                    // callback cache
                                    callback.handleResponse(cachedResponse.getResponse(), true);
                                }
                            }
                        }
                    } catch (Exception e) {
                        LogUtils.debug("默认替换", e);
                    }

                    // load server data
                    try {
                        // beforeRequest runs on the worker thread just before the network call.
                        beforeRequest();
                        final ApiResponse response;
                        if (getRequestType() == 0) {//GET
                            response = httpGet(path);
                        } else {//POST
                            if (needEncrypt) {
                                response = httpPostEncrypted(url, getPostBody());
                            } else {
                                response = httpPost(url, toParamList(getParams()));
                            }
                        }
                        // A null response becomes an HttpException so it takes the same
                        // onException path as network failures, which AbstractListener maps to
                        // onError(String).
                        if (response == null) {
                            throw new HttpException("response is null");
                        }

                        if (isMainThreadCallback()) {
                            ToastUtils.post(new Runnable() {
                                @Override
                                public void run() {
                                    // callback in main thread
                                    callback.onResponse(response);
                                }
                            });
                        } else {
                            // callback
                            callback.onResponse(response);
                        }
                    } catch (final Exception e) {
                        LogUtils.debug("默认替换", e);
                        if (isMainThreadCallback()) {
                            ToastUtils.post(new Runnable() {
                                @Override
                                public void run() {
                                    // callback in main thread
                                    callback.onException(e);
                                }
                            });
                        } else {
                            // callback failed
                            callback.onException(e);
                        }
                    }
                }
            });
        }

        return null;
    }



    /**
     * In debug builds the full signed URL is built only for logging; the response itself comes
     * from fetchResponse with a newly built cache config.
     */
    @Override
    protected ApiResponse httpGet(final String relatePath) {
        if (AppConfig.isDebug()) {
            final String url = cn.callalin.android.core.api.request.builder.UrlBuilder.build(getApiHost(), relatePath, getSignKey(), getExtraParams());
            LogUtils.debug("AscCacheRequester", url);
        }

        return fetchResponse(getCacheConfig(), relatePath);
    }


    /**
     * Returns null for an empty key or when loading throws, so callers treat both as a cache miss.
     */
    protected CachedResponse readCache(String url) {
        CachedResponse cachedResponse = null;
        if (!TextUtils.isEmpty(url)) {
            try {
                cachedResponse = resolveConfig(getCacheConfig()).load(url);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return cachedResponse;
    }

    /**
     * Fresh means cached at a nonzero time strictly before now and not yet expired. For example,
     * cacheTime 1000 with expireTime 5000 is fresh at now 3000 and stale at now 6000, and any
     * entry with cacheTime 0 is stale.
     */
    private boolean isFresh(CachedResponse cachedResponse, long currentTime) {
        return cachedResponse != null
                && cachedResponse.getExpireTime() >= currentTime
                && cachedResponse.getCacheTime() != 0L
                && cachedResponse.getCacheTime() < currentTime;
    }

    /**
     * Appends the current params to the current url, so doRequest has to set both before calling
     * this.
     */
    private String buildUrl() {
        AscUrlParamMap paramMap = new AscUrlParamMap();
        paramMap.putAll(getParams());
        return AscUrlParamMap.addUrlParamMap(getUrl(), paramMap);
    }

    /**
     * A null map gives an empty list, and the pair order follows HashMap iteration, so it is not
     * fixed.
     */
    private List<NameValuePair> toParamList(Map<String, String> params) {
        List<NameValuePair> pairs = new ArrayList<>();
        if (params != null) {
            for (Map.Entry<String, String> pair : params.entrySet()) {
                pairs.add(new NameValuePair(pair.getKey(), pair.getValue()));
            }
        }
        return pairs;
    }

    /**
     * Builds a new config on each call; a subclass can override this to change caching for its own
     * request.
     */
    protected CacheConfig getCacheConfig() {
        return createCacheConfig();
    }

    /**
     * Uses AUTO mode, the AcceptAllCache key generator, the default storage and a 10000 ms (10
     * second) remote-first timeout, and inherits the other defaults.
     */
    public static CacheConfig createCacheConfig() {
        CacheConfig.Builder builder = new CacheConfig.Builder();
        return builder
                .setMode(CacheMode.AUTO)
                .setKeyGenerator(new AcceptAllCache())
                .setStorage(CacheConfig.create().getStorage())
                .setRemoteFirstTimeout(10000L)
                .setInheritDefaults(true)
                .build();
    }

    public Map<String, String> getParams() {
        return params;
    }

    /**
     * A null argument is ignored, so params never becomes null.
     */
    public void setParams(Map<String, String> params) {
        if (params != null) {
            this.params = params;
        }
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    protected abstract String getPath();

    protected abstract Map<String, String> buildParams();



    /**
     * Adapter between a raw ApiResponse and an AbstractListener; dataType is the type the data
     * field is parsed into.
     */
    public static class ResponseCallback<C> {

        private AbstractListener<C> callback;
        private Type dataType;

        public ResponseCallback(final AbstractListener<C> callback, final Type dataType) {
            this.callback = callback;
            this.dataType = dataType;
        }

        public void notifyStart() {
            if (callback == null) {
                LogUtils.error("AscCacheRequester", "callback is null");
                return;
            }
            callback.onStart();
        }

        public void onResponse(final ApiResponse response) {
            handleResponse(response, false);
        }

        /**
         * For a server response, a failed parse or an exception thrown inside onSuccess ends in
         * onError, and a non-success response ends in onErrorWithCode. For a cached response those
         * failures are only logged or ignored. onFinish follows in every case.
         */
        public void handleResponse(final ApiResponse response, final boolean isCacheResponse) {
            if (callback == null) {
                LogUtils.error("AscCacheRequester", "callback is null");
                return;
            }

            if (response.isSuccess()) {
                try {
                    JSONObject content = response.getJsonObject();
                    // Void.class as the target type makes the listener get onSuccess(null) without
                    // the data field being read.
                    if (dataType == Void.class) {
                        // 服务区未返回data,返回为null
                        callback.onSuccess(null);
                    } else {
                        // The data field is read as a string and parsed by fastjson into dataType,
                        // which can be a generic type such as a list of entities.
                        C data = JSONObject.parseObject(content.getString("data"), dataType);
                        callback.onSuccess(data);
                    }
                } catch (Exception e) {
                    LogUtils.warn("Exception", e);
                    if (!isCacheResponse) {
                        callback.onError(e);
                    }
                }
            } else {
                if (!isCacheResponse) {
                    callback.onErrorWithCode(response.getErrorCode(), response.getMessage());
                }
            }

            callback.onFinish();
        }

        /**
         * Every exception, including the one raised for a null response, ends in onError followed
         * by onFinish.
         */
        public void onException(final Exception e) {
            if (callback == null) {
                LogUtils.error("AscCacheRequester", "callback is null");
                return;
            }

            callback.onError(e);
            callback.onFinish();
        }

    }
}
