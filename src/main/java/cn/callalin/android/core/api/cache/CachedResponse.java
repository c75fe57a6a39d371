package cn.callalin.android.core.api.cache;

import cn.callalin.android.core.api.ApiResponse;

/**
 * 一条缓存的接口响应与它的时间：存入时刻、校验时刻、过期时刻（毫秒）
 */
public class CachedResponse {

    private ApiResponse response;
    private long cacheTime;
    private long checkTime;
    private long expireTime;
    private String eTag;

    public ApiResponse getResponse() {
        return response;
    }

    /**
     * 存入响应时记下存入时刻
     */
    public void setResponse(ApiResponse response) {
        this.response = response;
        if (cacheTime == 0L) {
            cacheTime = System.currentTimeMillis();
        }
    }

    public long getCacheTime() {
        return cacheTime;
    }

    public void setCacheTime(long cacheTime) {
        this.cacheTime = cacheTime;
    }

    public long getCheckTime() {
        return checkTime;
    }

    public void setCheckTime(long checkTime) {
        this.checkTime = checkTime;
    }

    public long getExpireTime() {
        return expireTime;
    }

    public void setExpireTime(long expireTime) {
        this.expireTime = expireTime;
    }

    /**
     * 数据版本：给定的值，否则响应中的 eTag 字段；服务器据此回答 304
     */
    public String getETag() {
        if (eTag != null) {
            return eTag;
        }
        if (response != null && response.getJsonObject() != null) {
            return response.getJsonObject().getString("eTag");
        }
        return null;
    }

    public void setETag(String eTag) {
        this.eTag = eTag;
    }
}
