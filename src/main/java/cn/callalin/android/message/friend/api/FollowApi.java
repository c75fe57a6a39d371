/*
 * Wraps the follow endpoints of the social API on top of ApiClient: follow and unfollow post a
 * single userId and read the boolean data field of the reply, and getFollowUsers fetches one page
 * of followed users by GET with paging parameters appended to the path. The overridden hooks
 * return the host, the signing key and extra parameters, where the extra parameters carry the
 * current user's auth token when one exists.
 */
package cn.callalin.android.message.friend.api;

import cn.callalin.android.account.AccountManager;
import cn.callalin.android.account.data.AuthUser;
import cn.callalin.android.core.api.ApiClient;
import cn.callalin.android.core.api.ApiResponse;
import cn.callalin.android.core.api.exception.ApiException;
import cn.callalin.android.core.api.exception.HttpException;
import cn.callalin.android.core.api.exception.InternalException;
import cn.callalin.android.core.api.model.PageParams;
import cn.callalin.android.core.api.util.JsonSerializer;
import cn.callalin.android.core.data.params.NameValuePair;
import cn.callalin.android.core.utils.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FollowApi extends ApiClient {

    /**
     * The adapter marks a user followed only when this returns true.
     */
    public boolean follow(String userId) throws ApiException, HttpException, InternalException {
        List<NameValuePair> params = new ArrayList<>();
        params.add(new NameValuePair("userId", userId));
        ApiResponse apiResponse = httpPost("/api/open/user-follow/follow.htm", params);
        return apiResponse.getJsonObject().getBoolean("data");
    }

    public boolean unfollow(String userId) throws ApiException, HttpException, InternalException {
        List<NameValuePair> params = new ArrayList<>();
        params.add(new NameValuePair("userId", userId));
        ApiResponse apiResponse = httpPost("/api/open/user-follow/unfollow.htm", params);
        return apiResponse.getJsonObject().getBoolean("data");
    }

    public ApiResponse getFollowUsers(PageParams pageParams) {
        return request(new StringBuilder("/api/open/user-follow/my-follow-users.htm"), pageParams);
    }

    /**
     * Appends the page parameters, such as the cursor FollowManager sets between pages, to the
     * given path before the GET; the builder is changed in place.
     */
    protected ApiResponse request(StringBuilder urlBuilder, PageParams pageParams) {
        JsonSerializer.appendPageParams(urlBuilder, pageParams);
        String url = urlBuilder.toString();
        return httpGet(url);
    }

    @Override
    protected String getApiHost() {
        return "http://api.social.example";
    }

    @Override
    protected String getSignKey() {
        return "YOUR_SIGN_KEY";
    }

    @Override
    protected Map<String, String> getExtraParams() {
        // Built fresh per call, so a login or logout applies to the next request; with no current
        // user or an empty token, no authToken is sent.
        Map<String, String> params = new HashMap<String, String>();
        String auth = null;
        AuthUser user = AccountManager.getInstance().getCurrentUser();
        if (user != null) {
            auth = user.getAuthToken();
        }
        if (StringUtils.isNotEmpty(auth)) {
            params.put("authToken", auth);
        }
        params.put("_saturnVersion", "11.6");
        return params;
    }
}
