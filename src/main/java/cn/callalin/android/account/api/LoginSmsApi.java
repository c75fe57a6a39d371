/*
 * Runs the SMS login flow. requestCaptcha fetches a popup captcha by GET, and checkLoginSms sends
 * the phone number with the captcha fields and returns an SMS check response. loginBySms exchanges
 * the SMS id and code for user info. setLoginPassword sets a password from an SMS id and token.
 */
package cn.callalin.android.account.api;

import cn.callalin.android.account.api.data.CheckSmsResponse;
import cn.callalin.android.account.api.data.PopupCaptchaResponse;
import cn.callalin.android.account.api.data.UserInfoResponse;
import cn.callalin.android.core.api.exception.ApiException;
import cn.callalin.android.core.api.exception.HttpException;
import cn.callalin.android.core.api.exception.InternalException;
import cn.callalin.android.core.data.params.NameValuePair;
import cn.callalin.android.core.security.Digest;

import java.util.ArrayList;
import java.util.List;

public class LoginSmsApi extends AccountApi {
    /**
     * Only InternalException is declared here, while the other three calls in this class also
     * declare ApiException and HttpException.
     */
    public PopupCaptchaResponse requestCaptcha() throws InternalException {
        return httpGet("/api/open/v3/login-sms/request-captcha.htm").getData(PopupCaptchaResponse.class);
    }

    public CheckSmsResponse checkLoginSms(String phoneNumber, String captchaId, String captchaCode, boolean skipCaptcha) throws ApiException, HttpException, InternalException {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new NameValuePair("phoneNumber", phoneNumber));
        params.add(new NameValuePair("captchaId", captchaId));
        params.add(new NameValuePair("captchaCode", captchaCode));
        // The flag is sent as the text "true" or "false", and it goes alongside the captcha fields
        // whatever its value.
        params.add(new NameValuePair("skipCaptcha", String.valueOf(skipCaptcha)));
        return httpPost("/api/open/v3/login-sms/check.htm", params).getData(CheckSmsResponse.class);
    }

    public UserInfoResponse loginBySms(String smsId, String smsCode) throws ApiException, HttpException, InternalException {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new NameValuePair("smsId", smsId));
        params.add(new NameValuePair("smsCode", smsCode));
        return httpPost("/api/open/v3/login-sms/login.htm", params).getData(UserInfoResponse.class);
    }

    public void setLoginPassword(String password, String smsId, String smsToken) throws ApiException, HttpException, InternalException {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new NameValuePair("password", Digest.md5Text(password)));
        params.add(new NameValuePair("smsId", smsId));
        params.add(new NameValuePair("smsToken", smsToken));
        // The response is ignored. The password is digested with Digest.md5Text, while smsId and
        // smsToken are sent as given.
        httpPost("/api/open/v3/login-sms/set-password.htm", params);
    }

}
