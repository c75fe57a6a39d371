package cn.callalin.android.core.api.request.interceptor;

import cn.callalin.android.core.api.request.ApiRequestBuilder;

/**
 * 请求发出前修改请求（路径、附加参数）
 */
public interface RequestInterceptor {

    void intercept(ApiRequestBuilder request);
}
