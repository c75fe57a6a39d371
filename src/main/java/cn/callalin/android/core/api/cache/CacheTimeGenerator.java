package cn.callalin.android.core.api.cache;

import cn.callalin.android.core.api.ApiResponse;

/**
 * 缓存保存多少秒后过期（过期后不再使用）
 */
public interface CacheTimeGenerator {
    int generateCacheSeconds(ApiResponse response);
}
