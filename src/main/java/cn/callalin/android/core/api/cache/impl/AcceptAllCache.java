package cn.callalin.android.core.api.cache.impl;

import cn.callalin.android.core.api.cache.CacheKeyStrategy;
import cn.callalin.android.core.security.Digest;

/**
 * 每个地址都缓存，键为完整地址的 MD5
 */
public class AcceptAllCache implements CacheKeyStrategy {

    @Override
    public String buildKey(String url) {
        return Digest.md5Text(url);
    }
}
