/*
 * API client that fetches one user's profile from the auth host, adding the signed-in user's auth
 * token as an extra parameter when there is one.
 */
package cn.callalin.android.image.avatar.api;

import cn.callalin.android.account.AccountManager;
import cn.callalin.android.account.data.AuthUser;
import cn.callalin.android.core.api.ApiClient;
import cn.callalin.android.core.api.exception.ApiException;
import cn.callalin.android.core.api.exception.HttpException;
import cn.callalin.android.core.api.exception.InternalException;
import cn.callalin.android.core.data.params.NameValuePair;
import cn.callalin.android.core.utils.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UserProfileClient extends ApiClient {
    /**
     * Posts the id as the "callalinId" form field and maps the response data onto AuthUser; API,
     * HTTP and internal failures go to the caller.
     */
    public AuthUser fetchProfile(String usrId)
            throws ApiException, HttpException, InternalException {
        List<NameValuePair> params = new ArrayList<>();
        params.add(new NameValuePair("callalinId", usrId));
        return super.httpPost("/api/open/v2/user/profile.htm", params).getData(AuthUser.class);
    }

    /**
     * Returns an empty map when no user is signed in or the user's token is empty; otherwise the
     * map holds only "authToken".
     */
    @Override
    protected Map<String, String> getExtraParams() {
        Map<String, String> params = new HashMap<>();
        AuthUser myUser = AccountManager.getInstance().getCurrentUser();
        if(myUser != null) {
            String authToken = myUser.getAuthToken();
            if(StringUtils.isNotEmpty(authToken)) {
                params.put("authToken", authToken);
            }
        }
        return params;
    }

    @Override
    protected String getApiHost() {
        return "https://auth.example";
    }

    @Override
    protected String getSignKey() {
        return "YOUR_SIGN_KEY";
    }
}
