package cn.callalin.android.core.api.cache.impl;

import cn.callalin.android.core.api.ApiResponse;
import cn.callalin.android.core.api.cache.ApiCache;
import cn.callalin.android.core.api.cache.CacheFileUtils;
import cn.callalin.android.core.api.cache.CachedResponse;
import cn.callalin.android.core.config.AppConfig;
import cn.callalin.android.core.utils.IoUtils;
import cn.callalin.android.core.utils.LogUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 缓存存为目录中的文件，一个键一个 JSON 文件：{response, cacheTime, checkTime, expireTime, eTag}
 */
public class DiskApiCache implements ApiCache {

    private final File dir;

    /**
     * 使用应用的接口缓存目录
     */
    public DiskApiCache() throws IOException {
        this(CacheFileUtils.getCacheDir(AppConfig.getApplication()));
    }

    private DiskApiCache(File dir) throws IOException {
        if (dir == null || (!dir.exists() && !dir.mkdirs()) || !dir.isDirectory()) {
            throw new IOException("cache dir unavailable: " + dir);
        }
        this.dir = dir;
    }

    @Override
    public synchronized CachedResponse get(String key) {
        File file = new File(dir, key);
        if (!file.isFile()) {
            return null;
        }
        try {
            JSONObject json = JSON.parseObject(new String(IoUtils.readFileBytes(file), "UTF-8"));
            CachedResponse cached = new CachedResponse();
            cached.setCacheTime(json.getLongValue("cacheTime"));
            cached.setResponse(new ApiResponse(json.getJSONObject("response")));
            cached.setCheckTime(json.getLongValue("checkTime"));
            cached.setExpireTime(json.getLongValue("expireTime"));
            cached.setETag(json.getString("eTag"));
            return cached;
        } catch (Exception e) {
            LogUtils.debug("DiskApiCache", e);
            file.delete();
            return null;
        }
    }

    @Override
    public synchronized void put(String key, CachedResponse response) {
        JSONObject json = new JSONObject();
        json.put("response", response.getResponse().getJsonObject());
        json.put("cacheTime", response.getCacheTime());
        json.put("checkTime", response.getCheckTime());
        json.put("expireTime", response.getExpireTime());
        json.put("eTag", response.getETag());
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(new File(dir, key));
            out.write(json.toJSONString().getBytes("UTF-8"));
        } catch (IOException e) {
            LogUtils.debug("DiskApiCache", e);
        } finally {
            IoUtils.closeQuietly(out);
        }
    }

    @Override
    public synchronized void remove(String key) {
        new File(dir, key).delete();
    }

    public static class Builder {
        private String cacheDir;

        public Builder setCacheDir(String cacheDir) {
            this.cacheDir = cacheDir;
            return this;
        }

        public DiskApiCache build() throws IOException {
            return cacheDir == null ? new DiskApiCache() : new DiskApiCache(new File(cacheDir));
        }
    }
}
