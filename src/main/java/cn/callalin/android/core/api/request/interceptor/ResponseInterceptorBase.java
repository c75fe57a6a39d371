package cn.callalin.android.core.api.request.interceptor;

import cn.callalin.android.core.api.ApiResponse;
import cn.callalin.android.core.api.exception.ApiException;
import cn.callalin.android.core.api.exception.HttpException;
import cn.callalin.android.core.api.exception.InternalException;
import cn.callalin.android.core.api.request.CallalinRequest;

/**
 * 收到响应、判定成功与否之前处理响应；可重新执行请求并改写响应
 */
public interface ResponseInterceptorBase {

    void intercept(ApiResponse response, CallalinRequest request) throws ApiException, HttpException, InternalException, InterruptedException;
}
