package cn.callalin.android.core.api.cache.impl;

import cn.callalin.android.core.api.ApiResponse;
import cn.callalin.android.core.api.cache.CacheTimeGenerator;

/**
 * 响应 data 中给了 cacheSeconds 时用它，否则缓存 7 天
 */
public class DefaultCacheTimeGenerator implements CacheTimeGenerator {

    static final int DEFAULT_SECONDS = 7 * 24 * 3600;

    @Override
    public int generateCacheSeconds(ApiResponse response) {
        return DefaultCheckTimeGenerator.readSeconds(response, "cacheSeconds", DEFAULT_SECONDS);
    }
}
