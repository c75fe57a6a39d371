/*
 * Logs in with a third-party account. It copies the profile fields and ids from a
 * ThirdLoginRequest into form parameters and parses the reply as a ThirdLoginResponse.
 */
package cn.callalin.android.account.api;

import cn.callalin.android.account.api.data.ThirdLoginRequest;
import cn.callalin.android.account.api.data.ThirdLoginResponse;
import cn.callalin.android.core.api.exception.ApiException;
import cn.callalin.android.core.api.exception.HttpException;
import cn.callalin.android.core.api.exception.InternalException;
import cn.callalin.android.core.data.params.NameValuePair;
import cn.callalin.android.core.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class ThirdLoginApi extends AccountApi {
    public ThirdLoginResponse thirdLogin(ThirdLoginRequest loginRequest) throws ApiException, HttpException, InternalException {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        // Each profile field and id is added whatever its value, in this fixed order; only from is
        // filtered.
        params.add(new NameValuePair("avatar", loginRequest.getAvatar()));
        params.add(new NameValuePair("birthday", loginRequest.getBirthday()));
        params.add(new NameValuePair("description", loginRequest.getDescription()));
        params.add(new NameValuePair("gender", loginRequest.getGender()));
        params.add(new NameValuePair("homePage", loginRequest.getHomePage()));
        params.add(new NameValuePair("nickname", loginRequest.getNickname()));
        params.add(new NameValuePair("openId", loginRequest.getOpenId()));
        params.add(new NameValuePair("unionId", loginRequest.getUnionId()));
        params.add(new NameValuePair("thirdParty", loginRequest.getThirdParty()));
        // from is sent only when StringUtils.isNotEmpty accepts it, the same rule that LoginApi
        // uses.
        if (StringUtils.isNotEmpty(loginRequest.getFrom())) {
            params.add(new NameValuePair("from", loginRequest.getFrom()));
        }
        return httpPost("/third/login.htm", params).getData(ThirdLoginResponse.class);
    }

}
