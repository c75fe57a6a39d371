/*
 * Logs in with a password: posts the phone number and the Digest.md5Text form of the password, and
 * returns the user info parsed from the response.
 */
package cn.callalin.android.account.api;

import cn.callalin.android.account.api.data.UserInfoResponse;
import cn.callalin.android.core.api.exception.ApiException;
import cn.callalin.android.core.api.exception.HttpException;
import cn.callalin.android.core.api.exception.InternalException;
import cn.callalin.android.core.data.params.NameValuePair;
import cn.callalin.android.core.security.Digest;
import cn.callalin.android.core.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class LoginApi extends AccountApi {
    public UserInfoResponse login(String phoneNumber, String password, String from) throws ApiException, HttpException, InternalException {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new NameValuePair("phoneNumber", phoneNumber));
        params.add(new NameValuePair("password", Digest.md5Text(password)));
        // from is optional and is added only when StringUtils.isNotEmpty accepts it. Otherwise the
        // request carries only phoneNumber and password.
        if (StringUtils.isNotEmpty(from)) {
            params.add(new NameValuePair("from", from));
        }

        return httpPost("/login/submit.htm", params).getData(UserInfoResponse.class);
    }
}
