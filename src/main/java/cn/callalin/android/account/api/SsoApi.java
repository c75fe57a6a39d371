/*
 * Performs a two-step single sign-on. loginStep1 posts a username and password and returns the
 * server's response. loginStep2 posts a session id and code, and when the response carries an SSO
 * token it stores that token as the admin id in AdminManager. The class extends ApiClient
 * directly, so it gets none of AccountApi's interceptors, its debug/release host switch or its
 * authToken parameters.
 */
package cn.callalin.android.account.api;

import cn.callalin.android.account.AdminManager;
import cn.callalin.android.account.api.data.CommonResponse;
import cn.callalin.android.core.api.ApiClient;
import cn.callalin.android.core.api.exception.ApiException;
import cn.callalin.android.core.api.exception.HttpException;
import cn.callalin.android.core.api.exception.InternalException;
import cn.callalin.android.core.data.params.NameValuePair;
import cn.callalin.android.core.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 说明：SSO单点登录接口。
 */
public class SsoApi extends ApiClient {

    public CommonResponse loginStep1(String username, String password) throws ApiException, HttpException, InternalException {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new NameValuePair("username", username));
        // The password is sent as given, with no Digest.md5Text step as in the account APIs.
        params.add(new NameValuePair("password", password));
        return httpPost("/api/open/user/login-step1.htm", params).getData(CommonResponse.class);
    }

    public CommonResponse loginStep2(String sessionId, String sessionCode) throws ApiException, HttpException, InternalException {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new NameValuePair("sessionId", sessionId));
        params.add(new NameValuePair("sessionCode", sessionCode));
        CommonResponse response = httpPost("/api/open/user/login-step2.htm", params).getData(CommonResponse.class);

        String ssoToken = response.getSsoToken();
        // An empty or missing token leaves the stored admin id unchanged, and the response is
        // returned either way.
        if (StringUtils.isNotEmpty(ssoToken)) {
            AdminManager.getInstance().setAdminId(ssoToken);
        }

        return response;
    }

    @Override
    protected String getApiHost() {
        // The host is fixed and is the same in debug and release builds.
        return "https://sso.portal.example";
    }

    @Override
    protected String getSignKey() {
        return "";
    }
}
