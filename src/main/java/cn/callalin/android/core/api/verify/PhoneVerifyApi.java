/*
 * Two calls for the SMS phone check, using AccountApi's POST helper. checkPhone sends the current
 * user's auth token and returns an SmsCheckInfo, from which SMSVerifyActivity takes an SMS id and
 * a wait in seconds. submitSmsCode posts that id with the code the user typed.
 */
package cn.callalin.android.core.api.verify;

import cn.callalin.android.account.AccountManager;
import cn.callalin.android.account.api.AccountApi;
import cn.callalin.android.account.data.AuthUser;
import cn.callalin.android.core.api.exception.ApiException;
import cn.callalin.android.core.api.exception.HttpException;
import cn.callalin.android.core.api.exception.InternalException;
import cn.callalin.android.core.data.params.NameValuePair;

import java.util.ArrayList;
import java.util.List;

public class PhoneVerifyApi extends AccountApi {

    public SmsCheckInfo checkPhone() throws ApiException, HttpException, InternalException {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        AuthUser authUser = AccountManager.getInstance().getCurrentUser();
        // Without a logged-in user, an empty token is sent instead of failing locally.
        params.add(new NameValuePair("authToken", authUser != null ? authUser.getAuthToken() : ""));
        return httpPost("/api/open/v2/verify-phone/check.htm", params).getData(SmsCheckInfo.class);
    }

    public void submitSmsCode(String smsId, String smsCode) throws ApiException, HttpException, InternalException {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new NameValuePair("smsId", smsId));
        params.add(new NameValuePair("smsCode", smsCode));
        httpPost("/api/open/v2/verify-phone/submit.htm", params);
    }

}
