/*
 * Sets a password for an account via SMS. checkSetPassword sends only the phone number and returns
 * an SMS check response. verifySetPasswordSms trades the SMS id and code for an SMS token.
 * submitSetPassword posts the Digest.md5Text form of the new password together with that id and
 * token.
 */
package cn.callalin.android.account.api;

import cn.callalin.android.account.api.data.CheckSmsResponse;
import cn.callalin.android.account.api.data.CommonResponse;
import cn.callalin.android.core.api.exception.ApiException;
import cn.callalin.android.core.api.exception.HttpException;
import cn.callalin.android.core.api.exception.InternalException;
import cn.callalin.android.core.data.params.NameValuePair;
import cn.callalin.android.core.security.Digest;

import java.util.ArrayList;
import java.util.List;

public class SetPasswordApi extends AccountApi {
    public CheckSmsResponse checkSetPassword(String phoneNumber) throws ApiException, HttpException, InternalException {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new NameValuePair("phoneNumber", phoneNumber));
        return httpPost("/set-password/check.htm", params).getData(CheckSmsResponse.class);
    }

    public String verifySetPasswordSms(String smsId, String smsCode) throws ApiException, HttpException, InternalException {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new NameValuePair("smsId", smsId));
        params.add(new NameValuePair("smsCode", smsCode));
        // Only the smsToken of the parsed CommonResponse is returned, and submitSetPassword
        // expects this value for the same smsId.
        return httpPost("/set-password/verify-sms.htm", params).getData(CommonResponse.class).getSmsToken();
    }

    public void submitSetPassword(String password, String smsId, String smsToken) throws ApiException, HttpException, InternalException {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new NameValuePair("password", Digest.md5Text(password)));
        params.add(new NameValuePair("smsId", smsId));
        params.add(new NameValuePair("smsToken", smsToken));
        // The response body is discarded, so success is signalled only by the call returning
        // without an exception.
        httpPost("/set-password/submit.htm", params);
    }
}
