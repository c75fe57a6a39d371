package cn.callalin.android.core.api.cache.impl;

import cn.callalin.android.core.api.ApiResponse;
import cn.callalin.android.core.api.cache.CheckTimeGenerator;

import com.alibaba.fastjson.JSONObject;

/**
 * 响应 data 中给了 checkSeconds 时用它，否则 5 分钟后校验
 */
public class DefaultCheckTimeGenerator implements CheckTimeGenerator {

    static final int DEFAULT_SECONDS = 5 * 60;

    @Override
    public int generateCheckSeconds(ApiResponse response) {
        return readSeconds(response, "checkSeconds", DEFAULT_SECONDS);
    }

    static int readSeconds(ApiResponse response, String key, int defValue) {
        if (response == null || response.getJsonObject() == null) {
            return defValue;
        }
        Object data = response.getJsonObject().get("data");
        if (data instanceof JSONObject) {
            Integer seconds = ((JSONObject) data).getInteger(key);
            if (seconds != null && seconds >= 0) {
                return seconds;
            }
        }
        return defValue;
    }
}
