package cn.callalin.android.core.api.cache;

/**
 * 接口缓存的存储
 */
public interface ApiCache {
    CachedResponse get(String key);

    void put(String key, CachedResponse response);

    void remove(String key);
}
