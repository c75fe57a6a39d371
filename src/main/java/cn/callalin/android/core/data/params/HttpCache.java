/*
 * Caches GET responses as a single shared instance backed by a FileCacheStore in the http/cache
 * folder under the app cache directory. fetch adds the stored ETag and Last-Modified validators
 * for the URL, then calls loadBytes. loadBytes returns an unexpired entry's decoded body.
 * Otherwise it sends the request, reuses the cached bytes on a 304, and stores a new entry keyed
 * by the string of request.a().
 */
package cn.callalin.android.core.data.params;

import cn.callalin.android.core.http.cache.CacheStore;
import cn.callalin.android.core.http.cache.CacheStore.CacheEntry;
import cn.callalin.android.core.http.cache.FileCacheStore;
import cn.callalin.android.core.http.parser.CacheEntryFactory;
import cn.callalin.android.core.utils.StorageUtils;
import cn.callalin.android.core.utils.StringUtils;

import com.squareup.okhttp.u;
import com.squareup.okhttp.w;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.Map;

public class HttpCache {
    /**
     * isGetRequest compares request.e() against this, and loadBytes refuses anything else.
     */
    private static String GET_METHOD = "GET";
    private static int NOT_MODIFIED_CODE = 304;

    private HttpCache() {
        // The directory is created before FileCacheStore is opened on it.
        File cacheDir = new File(StorageUtils.getCacheDirPath() + "/http/cache/");
        if (!cacheDir.exists()) {
            cacheDir.mkdirs();
        }
        cache = new FileCacheStore(cacheDir);
        cache.open();
    }

    /**
     * InstanceHolder is initialized on the first call, so the constructor runs once and concurrent
     * first callers get the same object.
     */
    public static HttpCache getInstance() {
        return InstanceHolder.INSTANCE;
    }

    public String fetch(String url) throws IOException {
        u.a builder = httpClient.newRequestBuilder();
        builder.a(url);
        addCacheHeaders(url, builder);
        u request = builder.a();
        byte[] data = loadBytes(request);
        // The body is always read as UTF-8, whatever charset the response declares.
        return new String(data, "UTF-8");
    }

    protected void addCacheHeaders(String url, u.a request) {
        CacheEntry cacheEntry = this.cache.get(url);
        // With no stored entry the request goes out with no validators.
        if (cacheEntry != null) {
            addValidators(request, cacheEntry);
        }
    }

    protected byte[] loadBytes(u request) throws IOException {
        CacheEntry cacheEntry;

        if (!isGetRequest(request)) {
            throw new IllegalArgumentException("目前只支持 get 请求的缓存");
        }
        cacheEntry = this.cache.get(request.a().toString());
        // An expired entry is kept so its bytes can serve a 304. A fresh entry that fails to
        // decode falls through to the network.
        if (cacheEntry != null && !cacheEntry.isExpired()) {
            try {
                return ErrorReporter.decodeBody(cacheEntry.data, cacheEntry.headers);
            } catch (Exception ex) {
                // 缓存数据可能出问题，直接取新的
            }
        }

        w response = this.httpClient.getEngineBuilder().a(request).a();
        byte[] data;
        // A 304 with no cached entry takes the body path instead.
        if (cacheEntry != null && response.b() == NOT_MODIFIED_CODE) {
            // 304
            data = cacheEntry.data;
        } else {
            data = response.e().e();
        }
        Map<String, List<String>> headers = response.d().c();
        // On a 304 the new entry pairs the old bytes with the new headers. If the factory returns
        // null, nothing is stored and any old entry stays.
        cacheEntry = CacheEntryFactory.create(headers, data);
        if (cacheEntry != null) {
            cache.put(request.a().toString(), cacheEntry);
        }

        try {
            return ErrorReporter.decodeBody(data, headers);
        } catch (Exception ex) {
            // The cache is already updated when decoding fails here.
            throw new IOException(ex);
        }
    }

    private CacheStore cache;
    private ErrorReporter httpClient = ErrorReporter.create();

    private static class InstanceHolder {
        private static final HttpCache INSTANCE = new HttpCache();
    }

    private void addValidators(u.a request, CacheEntry cacheEntry) {
        if (cacheEntry.etag != null) {
            request.a("If-None-Match", cacheEntry.etag);
        }
        // lastModified must also be non-empty, while etag only needs to be non-null.
        if (!StringUtils.isEmpty(cacheEntry.lastModified)) {
            request.a("If-Modified-Since", cacheEntry.lastModified);
        }
    }

    private boolean isGetRequest(u request) {
        return GET_METHOD.equals(request.e());
    }
}
