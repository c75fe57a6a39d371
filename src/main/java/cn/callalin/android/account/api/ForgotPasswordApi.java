/*
 * Resets a password over SMS as a chain of calls. checkForgotPassword sends the phone number with
 * the captcha fields and returns an SMS check response, and resendForgotSms requests the SMS
 * again. verifyForgotSms trades the SMS id and code for an SMS token. submitForgotPassword sends
 * the new password with that id and token and returns the user info. The submit step needs the
 * token from the verify step, so the two must run in that order with the same smsId.
 */
package cn.callalin.android.account.api;

import cn.callalin.android.account.api.data.CheckSmsResponse;
import cn.callalin.android.account.api.data.CommonResponse;
import cn.callalin.android.account.api.data.UserInfoResponse;
import cn.callalin.android.core.api.exception.ApiException;
import cn.callalin.android.core.api.exception.HttpException;
import cn.callalin.android.core.api.exception.InternalException;
import cn.callalin.android.core.data.params.NameValuePair;
import cn.callalin.android.core.security.Digest;

import java.util.ArrayList;
import java.util.List;

public class ForgotPasswordApi extends AccountApi {
    public CheckSmsResponse checkForgotPassword(String phoneNumber, String captchaId, String captchaCode)
            throws ApiException, HttpException, InternalException {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new NameValuePair("phoneNumber", phoneNumber));
        params.add(new NameValuePair("captchaId", captchaId));
        params.add(new NameValuePair("captchaCode", captchaCode));
        return httpPost("/forgot-password/check.htm", params).getData(CheckSmsResponse.class);
    }

    public CheckSmsResponse resendForgotSms(String smsId) throws ApiException, HttpException, InternalException {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new NameValuePair("smsId", smsId));
        return httpPost("/forgot-password/resend-sms.htm", params).getData(CheckSmsResponse.class);
    }

    public String verifyForgotSms(String smsId, String smsCode) throws ApiException, HttpException, InternalException {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new NameValuePair("smsId", smsId));
        params.add(new NameValuePair("smsCode", smsCode));
        // Only smsToken is taken from the CommonResponse. The SMS code itself is not sent again at
        // submit time.
        return httpPost("/forgot-password/verify-sms.htm", params).getData(CommonResponse.class).getSmsToken();
    }

    public UserInfoResponse submitForgotPassword(String password, String smsId, String smsToken)
            throws ApiException, HttpException, InternalException {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        // The new password is passed through Digest.md5Text, while the id and token are sent as
        // given.
        params.add(new NameValuePair("password", Digest.md5Text(password)));
        params.add(new NameValuePair("smsId", smsId));
        params.add(new NameValuePair("smsToken", smsToken));
        return httpPost("/forgot-password/submit.htm", params).getData(UserInfoResponse.class);
    }
}
