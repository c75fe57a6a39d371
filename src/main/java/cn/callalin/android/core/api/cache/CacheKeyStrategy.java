package cn.callalin.android.core.api.cache;

/**
 * 由接口地址得出缓存的键
 */
public interface CacheKeyStrategy {
    String buildKey(String url);
}
