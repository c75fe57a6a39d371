/*
 * Prefixes request paths that do not already start with "/api/". For example, "/user/login"
 * becomes "/api/open/v2/user/login".
 */
package cn.callalin.android.account.api.intercept;

import cn.callalin.android.core.api.request.ApiRequestBuilder;
import cn.callalin.android.core.api.request.interceptor.RequestInterceptor;

public class UrlPrefixInterceptor implements RequestInterceptor {

    @Override
    public void intercept(ApiRequestBuilder request) {
        if (!request.getPath().startsWith("/api/")) {
            request.setPath("/api/open/v2" + request.getPath());
        }
    }
}
