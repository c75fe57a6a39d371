/*
 * Base client for the account endpoints. Each subclass request gets the URL prefix interceptor and
 * the captcha error handler, a host chosen by build mode, and the current user's auth token as
 * extra parameters when a user is logged in.
 */
package cn.callalin.android.account.api;

import cn.callalin.android.account.AccountManager;
import cn.callalin.android.account.api.intercept.CaptchaErrorHandler;
import cn.callalin.android.account.api.intercept.UrlPrefixInterceptor;
import cn.callalin.android.account.data.AuthUser;
import cn.callalin.android.core.api.ApiClient;
import cn.callalin.android.core.api.ApiResponse;
import cn.callalin.android.core.config.AppConfig;

import java.util.LinkedHashMap;
import java.util.Map;

public class AccountApi extends ApiClient {
    /**
     * This field is public and static, so it can be reassigned at runtime; getApiHost reads it
     * again on every call.
     */
    public static String debugHost = "https://auth.accounts.example";
    public static String releaseHost = "https://auth.accounts.example";

    public AccountApi() {
        super();

        addRequestInterceptor(new UrlPrefixInterceptor());
        addResponseInterceptor(new CaptchaErrorHandler());
    }

    public ApiResponse fetch(String url) {
        return httpGet(url);
    }

    @Override
    protected String getApiHost() {
        return AppConfig.isDebug() ? debugHost : releaseHost;
    }

    @Override
    protected String getSignKey() {
        return "";
    }

    @Override
    protected Map<String, String> getExtraParams() {
        AuthUser authUser = AccountManager.getInstance().getCurrentUser();
        // With no current user the method returns null rather than an empty map. The LinkedHashMap
        // keeps authToken ahead of _authVersion.
        Map<String, String> params = authUser == null
                ? null
                : new LinkedHashMap<String, String>();

        if (params != null) {
            params.put("authToken", authUser.getAuthToken());
            params.put("_authVersion", "1.4");
        }

        return params;
    }
}
