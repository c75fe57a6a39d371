package cn.callalin.android.core.api.cache;

/**
 * 接口缓存的模式
 */
public enum CacheMode {
    /**
     * 只读缓存，不请求网络
     */
    CACHE_ONLY,
    /**
     * 缓存未到校验时间时用缓存，否则请求网络（带 ETag）
     */
    AUTO,
    /**
     * 总是先请求网络，失败或超时时用缓存
     */
    REMOTE_FIRST
}
