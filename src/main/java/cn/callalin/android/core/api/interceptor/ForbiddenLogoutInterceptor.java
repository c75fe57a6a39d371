/*
 * Logs the current account out through AccountManager whenever a response's error code is 403. The
 * response is left unchanged and no exception is thrown, and the response must not be null here.
 */
package cn.callalin.android.core.api.interceptor;

import cn.callalin.android.account.AccountManager;
import cn.callalin.android.core.api.ApiResponse;
import cn.callalin.android.core.api.request.CallalinRequest;
import cn.callalin.android.core.api.request.interceptor.ResponseInterceptorBase;

/**
 * 此类主要处理服务器提示403错误的处理
 */
public class ForbiddenLogoutInterceptor implements ResponseInterceptorBase {

    @Override
    public void intercept(ApiResponse response, CallalinRequest request) {
        if (response.getErrorCode() == 403) {
            AccountManager.getInstance().logout();
        }
    }
}
