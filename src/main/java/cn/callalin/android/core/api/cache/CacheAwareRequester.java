/*
 * Serves API GET calls through a per-path response cache that sits in front of the network. Each
 * call resolves its config by merging it with the instance default and validating it. It then
 * loads the entry for the path and drops it if it is past its expire time. The mode decides the
 * rest: CACHE_ONLY returns only the fresh cache, AUTO goes to the network only once the check time
 * has passed, and REMOTE_FIRST always goes to the network and falls back to the cache. The remote
 * call runs as a task that the caller waits on for at most remoteFirstTimeout milliseconds.
 * Successful results are saved with expire and check timestamps taken from the config's
 * generators.
 */
package cn.callalin.android.core.api.cache;

import android.support.annotation.Nullable;

import cn.callalin.android.core.api.ApiClient;
import cn.callalin.android.core.api.ApiResponse;
import cn.callalin.android.core.api.exception.ApiException;
import cn.callalin.android.core.api.exception.HttpException;
import cn.callalin.android.core.api.exception.InternalException;
import cn.callalin.android.core.api.params.ApiUrlBuilder;
import cn.callalin.android.core.api.request.builder.UrlBuilder;
import cn.callalin.android.core.config.AppConfig;
import cn.callalin.android.core.http.HttpClientWrapper;
import cn.callalin.android.core.data.params.NameValuePair;
import cn.callalin.android.core.utils.LogUtils;
import cn.callalin.android.core.utils.StringUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import lombok.SneakyThrows;

/**
 * 接口缓存解决方案（目前只适用于 com.alibaba.fastjson.JSONObject）
 *
 */
public abstract class CacheAwareRequester extends ApiClient {

    /**
     * 配置 api 缓存细节的对象
     */
    protected CacheConfig cacheConfig;

    /**
     * 默认使用自带的 <code>CacheConfig</code> 来配置缓存细节
     */
    public CacheAwareRequester() {
        // CacheConfig.create() may itself return NO_CACHE when no cache directory can be set up.
        this(CacheConfig.create());
    }

    /**
     * 自定义一套 CacheConfig 来配置，配置非法时不使用缓存
     */
    public CacheAwareRequester(CacheConfig cacheConfig) {
        try {
            // A config that fails validation, including a null one (its getter call throws inside
            // the try), becomes NO_CACHE instead of failing construction.
            checkConfig(cacheConfig);
            this.cacheConfig = cacheConfig;
        } catch (Exception e) {
            LogUtils.debug("默认替换", e);
            this.cacheConfig = CacheConfig.NO_CACHE;
        }
    }

    /**
     * 与默认 CacheConfig 合并，并生成最终的 CacheConfig
     */
    protected static CacheConfig mergeConfig(CacheConfig cacheConfig, CacheConfig defaultConfig) {
        // The identity check lets the instance default pass through untouched, and a null per-call
        // config means "use the default".
        if (cacheConfig == defaultConfig || cacheConfig == null) {
            return defaultConfig;
        }
        // Copies every field of the caller's config into a new object, so filling gaps below never
        // changes the caller's instance.
        CacheConfig.Builder defaultBuilder = new CacheConfig.Builder()
                .setKeyGenerator(cacheConfig.getKeyGenerator())
                .setCheckTimeGenerator(cacheConfig.getCheckTimeGenerator())
                .setInheritDefaults(cacheConfig.isInheritDefaults())
                .setMode(cacheConfig.getMode())
                .setCacheTimeGenerator(cacheConfig.getCacheTimeGenerator())
                .setRemoteFirstTimeout(cacheConfig.getRemoteFirstTimeout())
                .setStorage(cacheConfig.getStorage());
        // With inheritDefaults false, unset fields stay null, and resolveConfig's validation then
        // turns the result into NO_CACHE. Example: a config holding only setMode(REMOTE_FIRST)
        // borrows the default storage, key and time generators, and the 10000 ms timeout from
        // create().
        if (cacheConfig.isInheritDefaults()) {
            if (cacheConfig.getMode() == null) {
                defaultBuilder.setMode(defaultConfig.getMode());
            }
            if (cacheConfig.getKeyGenerator() == null) {
                defaultBuilder.setKeyGenerator(defaultConfig.getKeyGenerator());
            }
            if (cacheConfig.getCacheTimeGenerator() == null) {
                defaultBuilder.setCacheTimeGenerator(defaultConfig.getCacheTimeGenerator());
            }
            if (cacheConfig.getStorage() == null) {
                defaultBuilder.setStorage(defaultConfig.getStorage());
            }
            if (cacheConfig.getCheckTimeGenerator() == null) {
                defaultBuilder.setCheckTimeGenerator(defaultConfig.getCheckTimeGenerator());
            }
            // The timeout is a primitive long that starts at 0, so a value of zero or less counts
            // as "not set".
            if (cacheConfig.getRemoteFirstTimeout() <= 0) {
                defaultBuilder.setRemoteFirstTimeout(defaultConfig.getRemoteFirstTimeout());
            }
        }
        return defaultBuilder.build();
    }

    /**
     * The entry is usable while its expire time is at or after now, so equal timestamps still
     * count as fresh.
     */
    private static boolean isFresh(CachedResponse cachedResponse, long now) {
        return cachedResponse != null && cachedResponse.getExpireTime() >= now;
    }

    /**
     * A missing entry counts as expired so that AUTO goes to the network. Check time and expire
     * time are separate: with 3600 s caching and 60 s checking, AUTO refetches after 60 s and
     * still has the cached copy to fall back on.
     */
    private static boolean isExpired(CachedResponse cachedResponse, long now) {
        return cachedResponse == null || cachedResponse.getCheckTime() < now;
    }

    @Override
    protected <T> T httpGetData(String path, Class<T> clazz) throws InternalException {
        return fetchData(cacheConfig, path, clazz);
    }

    /**
     * Returns null when there is no response, for example on a CACHE_ONLY miss.
     */
    protected <T> T fetchData(CacheConfig config, String path, Class<T> clazz) throws InternalException {
        ApiResponse responseData = fetchResponse(config, path);
        return responseData == null
                ? null
                : responseData.getData(clazz);

    }

    @Override
    protected <T> List<T> httpGetDataList(String path, Class<T> clazz) {
        return fetchDataList(cacheConfig, path, clazz);
    }

    protected <T> List<T> fetchDataList(CacheConfig config, String path, Class<T> clazz) {
        ApiResponse responseData = fetchResponse(config, path);
        return responseData == null
                ? null
                : responseData.getDataArray(clazz);

    }

    @Override
    protected ApiResponse httpGet(String path) {
        return fetchResponse(cacheConfig, path);
    }

    @SneakyThrows
    protected ApiResponse fetchResponse(CacheConfig config, String path) {
        // Merging happens before the load, so a per-call config without its own storage reads from
        // the default storage.
        config = resolveConfig(config);
        final long now = System.currentTimeMillis();
        CachedResponse cachedResponse = config.load(path);
        String cachedETag = null;
        ApiResponse apiResponse = null;
        if (isFresh(cachedResponse, now)) {
            apiResponse = cachedResponse.getResponse();
            // An ETag is only taken from a fresh entry; a stale entry contributes neither data nor
            // ETag.
            cachedETag = cachedResponse.getETag();
        } else {
            // The stale entry is deleted from storage, and the null that follows also makes
            // isExpired true for AUTO.
            config.remove(path);
            cachedResponse = null; // 不要使用不新鲜的缓存，直接走网络请求
        }
        // NO_CACHE has no mode, so a call whose config fell back to NO_CACHE ends here with an
        // InternalException.
        if (config.getMode() == null) {
            throw new InternalException("自定义CacheConfig的CacheMode不能为空");
        }
        switch (config.getMode()) {
            case CACHE_ONLY:
                break;
            case AUTO:
                if (!isExpired(cachedResponse, now)) {
                    // do nothing
                } else {
                    apiResponse = fetchWithFallback(path, config, cachedETag, apiResponse);
                }
                break;
            case REMOTE_FIRST:
                apiResponse = fetchWithFallback(path, config, cachedETag, apiResponse);
                break;
            // Any other mode value yields null.
            default:
                apiResponse = null;
                break;
        }
        return apiResponse;
    }

    /**
     * A network result always wins over the cached one. If the network gave nothing, the cached
     * response passed in is returned. Only when both are absent is a recorded exception rethrown,
     * checked as ApiException, then HttpException, then InternalException. A timeout with no
     * exception produces a new InternalException.
     */
    @SneakyThrows
    private ApiResponse fetchWithFallback(String path, CacheConfig config, String cachedETag, ApiResponse apiResponse) {
        ApiResponse apiResponseData = null;
        ApiException apiException = null;
        HttpException httpException = null;
        InternalException internalException = null;
        try {
            apiResponseData = fetchRemoteWithTimeout(path, config, cachedETag);
        } catch (Exception e) {
            // 远程请求的异常未在签名中声明，这里按类型分别记录
            if (e instanceof ApiException) {
                apiException = (ApiException) e;
            } else if (e instanceof HttpException) {
                httpException = (HttpException) e;
            } else if (e instanceof InternalException) {
                internalException = (InternalException) e;
            } else {
                // Other exception types are rethrown unchanged.
                throw e;
            }
        }
        if (apiResponseData == null && apiResponse == null) {
            if (apiException != null) {
                throw apiException;
            }
            if (httpException != null) {
                throw httpException;
            }
            if (internalException != null) {
                throw internalException;
            }
            throw new InternalException("无结果！Cache 结果为空，且取网络时超时。");
        }

        return apiResponseData != null ? apiResponseData : apiResponse;
    }

    @Nullable
    @SneakyThrows
    protected ApiResponse fetchRemoteWithTimeout(final String path, final CacheConfig config, final String cachedETag) {
        // The latch lets the caller wait a bounded time for the task. The one-element arrays carry
        // the result and exceptions out of the anonymous Runnable, because captured locals must be
        // final.
        final CountDownLatch latch = new CountDownLatch(1);
        final ApiResponse[] apiResponses = new ApiResponse[1];
        final ApiException[] apiExceptions = new ApiException[1];
        final HttpException[] httpExceptions = new HttpException[1];
        final InternalException[] internalExceptions = new InternalException[1];
        AppConfig.runTask(new Runnable() {
            @Override
            public void run() {
                try {
                    // asyncSave is true, so the entry is saved in a further task; a request that
                    // finishes after the wait timed out still updates the cache.
                    apiResponses[0] = requestRemote(config, path, cachedETag, true);
                } catch (Exception e) {
                    if (e instanceof ApiException) {
                        apiExceptions[0] = (ApiException) e;
                    } else if (e instanceof HttpException) {
                        httpExceptions[0] = (HttpException) e;
                    } else if (e instanceof InternalException) {
                        internalExceptions[0] = (InternalException) e;
                    } else {
                        LogUtils.debug("默认替换", e);
                        internalExceptions[0] = new InternalException(e);
                    }
                } finally {
                    // Counting down in finally wakes the waiter on success and on failure alike.
                    latch.countDown();
                }
            }
        });
        try {
            // await returns false on timeout. Either way the arrays are read next, and after a
            // timeout they are usually still empty, which gives a null result.
            if (latch.await(config.getRemoteFirstTimeout(), TimeUnit.MILLISECONDS)) {
                LogUtils.debug("janedoe", "先走网络,被唤醒了,此时网络有返回吗?" + (apiResponses[0] != null));
            } else {
                LogUtils.debug("janedoe", "先走网络,但是网络在规定的时间:" + config.getRemoteFirstTimeout() + "毫秒内没有返回");
            }
            if (apiExceptions[0] != null) {
                throw apiExceptions[0];
            }
            if (httpExceptions[0] != null) {
                throw httpExceptions[0];
            }
            if (internalExceptions[0] != null) {
                throw internalExceptions[0];
            }
        } catch (InterruptedException e) {
            // An interrupt is logged and swallowed, and the method returns whatever result has
            // been stored so far, possibly null.
            LogUtils.debug("默认替换", e);
        }
        return apiResponses[0] != null ? apiResponses[0] : null;
    }

    /**
     * 请求网络
     *
     * @param config     缓存配置
     * @param path       接口地址
     * @param cachedETag 缓存的 ETag 值，不为空时随请求发送，服务器返回 304 时使用缓存数据
     * @param asyncSave  是否异步保存结果到缓存中
     */
    @SneakyThrows
    protected ApiResponse requestRemote(CacheConfig config, String path, String cachedETag, boolean asyncSave) {
        try {
            String json;
            // With a cached ETag, it is appended as the _eTag query parameter before UrlBuilder
            // signs the URL with the host, sign key and extra params. The request is then executed
            // on the OkHttp client directly so the status code can be read.
            if (StringUtils.isNotEmpty(cachedETag)) {
                Request.Builder req = HttpClientWrapper.getDefault().newRequestBuilder();
                List<NameValuePair> paramArray = new ArrayList<>();
                paramArray.add(new NameValuePair("_eTag", cachedETag));
                String fullUrl = ApiUrlBuilder.appendParamList(path, paramArray);
                fullUrl = UrlBuilder.build(
                        getApiHost(),
                        fullUrl,
                        getSignKey(),
                        getExtraParams());
                req.url(fullUrl);
                Response response = HttpClientWrapper.getDefault().getClient().newCall(req.build()).execute();
                // A 304 means the stored entry is still valid, so its JSON is loaded again from
                // the config and reused as the response body.
                if (response.code() == 304) {
                    json = config.load(path).getResponse().getJsonObject().toJSONString();
                } else {
                    byte[] bys = HttpClientWrapper.readBytes(response);
                    // Any other status has its body read as bytes and decoded as UTF-8.
                    json = new String(bys, "UTF-8");
                }
            } else {
                String fullUrl = UrlBuilder.build(
                        getApiHost(),
                        path,
                        getSignKey(),
                        getExtraParams());
                // Without an ETag, the wrapper's plain httpGet fetches the body text.
                json = HttpClientWrapper.getDefault().httpGet(fullUrl);
            }
            JSONObject dataObject = JSON.parseObject(json);
            ApiResponse result = new ApiResponse(dataObject);
            // Unsuccessful results raise ApiException before anything is saved, so error responses
            // are never cached.
            if (!result.isSuccess()) {
                throw new ApiException(result);
            }

            CachedResponse cachedResponse = buildCacheEntry(config, result);
            // Async saving keeps storage I/O off the caller's path. In both branches a failed save
            // is only logged and never fails the request.
            if (asyncSave) {
                AppConfig.runTask(new Runnable() {

                    @Override
                    public void run() {
                        try {
                            config.save(path, cachedResponse);
                        } catch (Exception e) {
                            LogUtils.debug("默认替换", e);
                        }
                    }
                });
            } else {
                try {
                    config.save(path, cachedResponse);
                } catch (Exception e) {
                    LogUtils.debug("默认替换", e);
                }
            }
            return result;
        } catch (IOException e) {
            // I/O failures become HttpException, ApiException passes through unwrapped, and
            // anything else is wrapped in InternalException.
            throw new HttpException("网络不给力");
        } catch (ApiException e) {
            throw e;
        } catch (Exception e) {
            throw new InternalException(e);
        }
    }

    /**
     * Example: cacheSeconds 300 and checkSeconds 60 at time T give expireTime T+300000 and
     * checkTime T+60000. The 1000L makes the product a long, so large second counts such as
     * 3,000,000 do not overflow int.
     */
    private CachedResponse buildCacheEntry(CacheConfig config, ApiResponse result) {
        int cacheSeconds = config.getCacheTimeGenerator().generateCacheSeconds(result);
        int checkSeconds = config.getCheckTimeGenerator().generateCheckSeconds(result);
        final long now = System.currentTimeMillis();

        CachedResponse cachedResponseToCache = new CachedResponse();
        cachedResponseToCache.setResponse(result);
        cachedResponseToCache.setExpireTime(now + cacheSeconds * 1000L);
        cachedResponseToCache.setCheckTime(now + checkSeconds * 1000L);
        return cachedResponseToCache;
    }

    /**
     * 调用方传入的 config 做默认值的替换，以及检查 config 是否为非法值
     */
    protected CacheConfig resolveConfig(CacheConfig config) {
        config = mergeConfig(config, this.cacheConfig);
        try {
            checkConfig(config);
        } catch (Exception e) {
            // Any validation failure downgrades the call to NO_CACHE.
            config = CacheConfig.NO_CACHE;
        }
        return config;
    }

    private void checkConfig(CacheConfig config) {
        // NO_CACHE is exempt, since its null fields are expected.
        if (config == CacheConfig.NO_CACHE) {
            return;
        }
        if (config.getKeyGenerator() == null) {
            throw new IllegalArgumentException("CacheKeyGenerator 不能为 null");
        }
        if (config.getStorage() == null) {
            throw new IllegalArgumentException("CacheStorage 不能为 null");
        }
        if (config.getCacheTimeGenerator() == null) {
            throw new IllegalArgumentException("CacheTimeGenerator 不能为 null");
        }
        if (config.getCheckTimeGenerator() == null) {
            throw new IllegalArgumentException("CheckTimeGenerator 不能为 null");
        }
        if (config.getMode() == null) {
            throw new IllegalArgumentException("CacheMode 不能为 null");
        }
        CacheMode mode = config.getMode();
        // Only modes that wait on the network need a positive timeout; CACHE_ONLY may keep 0.
        switch (mode) {
            case AUTO:
            case REMOTE_FIRST:
                if (config.getRemoteFirstTimeout() <= 0) {
                    throw new IllegalArgumentException("remoteFirstTimeout 必须大于 0");
                }
                break;
        }
    }
}
