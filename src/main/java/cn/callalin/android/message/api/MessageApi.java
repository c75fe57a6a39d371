/*
 * Client for the message server at a host chosen by the caller. receiveMessages pulls the next
 * batch after a cursor, and reportActive sends the user's push tags. When a user is logged in,
 * requests carry that user's auth token as an extra parameter.
 */
package cn.callalin.android.message.api;

import cn.callalin.android.account.AccountManager;
import cn.callalin.android.account.data.AuthUser;
import cn.callalin.android.core.api.ApiClient;
import cn.callalin.android.core.api.ApiResponse;
import cn.callalin.android.core.api.exception.ApiException;
import cn.callalin.android.core.api.exception.HttpException;
import cn.callalin.android.core.api.exception.InternalException;
import cn.callalin.android.core.utils.StringUtils;
import cn.callalin.android.core.utils.UrlUtils;
import cn.callalin.android.message.api.data.MessageRootData;
import cn.callalin.android.push.PushManager;

import com.alibaba.fastjson.JSON;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class MessageApi extends ApiClient {

    private String apiHost;

    public MessageApi(String apiHost) {
        this.apiHost = apiHost;
    }

    public MessageRootData receiveMessages(String cursor) throws ApiException, HttpException, InternalException {
        StringBuilder sb = new StringBuilder("/api/open/message/receive.htm");
        // A null or empty cursor sends the request with no query string; otherwise the cursor is
        // URL-encoded as UTF-8 into the cursor parameter.
        if (StringUtils.isNotEmpty(cursor)) {
            sb.append("?cursor=").append(UrlUtils.encodeUrl(cursor, "UTF-8"));
        }
        ApiResponse apiResponse = httpGet(sb.toString());
        return apiResponse.getData(MessageRootData.class);
    }

    public void reportActive() throws ApiException, HttpException, InternalException {
        List<String> tags = PushManager.getInstance().getTags();
        // A null tag list is sent as an empty JSON array, so the encrypted body is always a JSON
        // array.
        httpPostEncrypted("/api/open/user/active.htm", JSON.toJSONString(tags == null ? Collections.emptyList() : tags));
    }

    @Override
    protected Map<String, String> getExtraParams() {
        AuthUser authUser = AccountManager.getInstance().getCurrentUser();
        // With no logged-in user, no extra parameters are supplied.
        if (authUser == null) {
            return null;
        }
        Map<String, String> map = new LinkedHashMap<String, String>();
        map.put("authToken", authUser.getAuthToken());
        return map;
    }

    @Override
    protected String getApiHost() {
        return this.apiHost;
    }

    @Override
    protected String getSignKey() {
        return "";
    }

}
