/*
 * Holds the parts of the API cache: a key strategy that maps a URL to a storage key, the storage
 * itself, generators for expire and check times, the mode, the remote wait timeout and an inherit
 * flag. load, remove and save pass the URL through the key strategy into storage. create() builds
 * disk-backed defaults, or returns the all-empty NO_CACHE when no disk cache is available. The
 * Builder fills a single instance and hands that same object out from build().
 */
package cn.callalin.android.core.api.cache;

import java.io.File;
import java.io.IOException;

import cn.callalin.android.core.api.cache.impl.AcceptAllCache;
import cn.callalin.android.core.api.cache.impl.DefaultCacheTimeGenerator;
import cn.callalin.android.core.api.cache.impl.DefaultCheckTimeGenerator;
import cn.callalin.android.core.api.cache.impl.DiskApiCache;
import cn.callalin.android.core.config.AppConfig;

/**
 * 接口缓存的配置类，你可以通过此类对整个接口缓存机制的 过期策略、保存方式 等自定义设定
 *
 * <p/>
 * 使用方法：
 * 1、直接使用默认设置：<code>new CacheConfig.Builder()</code>
 * 2、更改部分默认设置
 * <pre><code>
 * new CacheConfig.Builder().setCheckTimeGenerator(new MyCheckTimeGenerator()).setXXX();
 * </code></pre>
 *
 */
public class CacheConfig {

    /**
     * api 缓存的 key 生成规则
     */
    private CacheKeyStrategy keyGenerator;

    /**
     * api 缓存文件过期时间生成类
     */
    private CacheTimeGenerator cacheTimeGenerator;

    /**
     * api 缓存文件校验时间生成类
     */
    private CheckTimeGenerator checkTimeGenerator;

    /**
     * api 缓存的存储方式
     */
    private ApiCache storage;

    /**
     * api 缓存的模式
     */
    private CacheMode mode;

    /**
     * 先走网络时的超时时间
     */
    private long remoteFirstTimeout;

    /**
     * 是否继承默认缓存配置
     */
    private boolean inheritDefaults = true;

    /**
     * 获取默认配置，缓存目录不可用时返回不使用缓存的配置
     */
    public static CacheConfig create() {
        final File cacheDir = CacheFileUtils.getCacheDir(AppConfig.getApplication());
        // A null cache directory or a DiskApiCache IOException both produce NO_CACHE.
        if (cacheDir == null) {
            return NO_CACHE;
        }
        CacheConfig result = new CacheConfig();
        try {
            result.storage = new DiskApiCache.Builder()
                    .setCacheDir(cacheDir.getAbsolutePath())
                    .build();
        } catch (IOException e) {
            return NO_CACHE;
        }
        result.keyGenerator = new AcceptAllCache();
        result.mode = CacheMode.AUTO;
        result.cacheTimeGenerator = new DefaultCacheTimeGenerator();
        result.checkTimeGenerator = new DefaultCheckTimeGenerator();
        // 10 seconds, expressed in milliseconds.
        result.remoteFirstTimeout = 10 * 1000L;
        result.inheritDefaults = true;
        return result;
    }

    /**
     * A shared instance with every reference null, a timeout of 0 and inheritDefaults true. Its
     * null storage makes load return null and remove do nothing.
     */
    static final CacheConfig NO_CACHE = new CacheConfig();

    /**
     * Package-private, so outside code gets instances only from create() or the Builder.
     */
    CacheConfig() {
        // 各种 null，表示全部继承默认值
    }

    public void remove(String url) {
        if (storage != null) {
            String key = keyGenerator.buildKey(url);
            storage.remove(key);
        }
    }

    /**
     * A missing entry and a config without storage both return null, so callers cannot tell them
     * apart.
     */
    public CachedResponse load(String url) {
        if (storage == null) {
            return null;
        }
        String key = keyGenerator.buildKey(url);
        return storage.get(key);
    }

    /**
     * Unlike load and remove, there is no storage check here. A null keyGenerator or storage
     * throws NullPointerException, which CacheAwareRequester's save call sites catch and log.
     */
    public void save(String url, CachedResponse cachedResponse) {
        String key = keyGenerator.buildKey(url);
        storage.put(key, cachedResponse);
    }

    public CacheKeyStrategy getKeyGenerator() {
        return keyGenerator;
    }

    public CheckTimeGenerator getCheckTimeGenerator() {
        return checkTimeGenerator;
    }

    public CacheTimeGenerator getCacheTimeGenerator() {
        return cacheTimeGenerator;
    }

    public ApiCache getStorage() {
        return storage;
    }

    public CacheMode getMode() {
        return mode;
    }

    public boolean isInheritDefaults() {
        return inheritDefaults;
    }

    public long getRemoteFirstTimeout() {
        return remoteFirstTimeout;
    }

    public static class Builder {

        private CacheConfig config;

        /**
         * A new builder starts with null parts, timeout 0 and inheritDefaults true.
         */
        public Builder() {
            this.config = new CacheConfig();
        }

        public Builder setKeyGenerator(CacheKeyStrategy keyGenerator) {
            config.keyGenerator = keyGenerator;
            return this;
        }

        public Builder setCheckTimeGenerator(CheckTimeGenerator checkTimeGenerator) {
            config.checkTimeGenerator = checkTimeGenerator;
            return this;
        }

        public Builder setCacheTimeGenerator(CacheTimeGenerator cacheTimeGenerator) {
            config.cacheTimeGenerator = cacheTimeGenerator;
            return this;
        }

        public Builder setStorage(ApiCache storage) {
            config.storage = storage;
            return this;
        }

        public Builder setMode(CacheMode mode) {
            config.mode = mode;
            return this;
        }

        public Builder setInheritDefaults(boolean inheritDefaults) {
            config.inheritDefaults = inheritDefaults;
            return this;
        }

        public Builder setRemoteFirstTimeout(long timeout) {
            config.remoteFirstTimeout = timeout;
            return this;
        }

        /**
         * Returns the builder's own instance, so setter calls made after build() still change the
         * returned config.
         */
        public CacheConfig build() {
            return config;
        }
    }
}
