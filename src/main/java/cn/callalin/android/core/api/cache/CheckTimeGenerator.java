package cn.callalin.android.core.api.cache;

import cn.callalin.android.core.api.ApiResponse;

/**
 * 缓存保存多少秒后需要向服务器校验（AUTO 模式）
 */
public interface CheckTimeGenerator {
    int generateCheckSeconds(ApiResponse response);
}
