/*
 * Changes the account's phone number in up to three calls. checkPhoneChange sends the new number,
 * the digested password and the captcha fields, and returns an SMS check response. resendPhoneSms
 * asks for the SMS again for a given smsId. submitPhoneChange sends the SMS id and code and
 * returns the phone number reported by the server.
 */
package cn.callalin.android.account.api;

import cn.callalin.android.account.api.data.CheckSmsResponse;
import cn.callalin.android.account.api.data.CheckType;
import cn.callalin.android.account.api.data.CommonResponse;
import cn.callalin.android.core.api.exception.ApiException;
import cn.callalin.android.core.api.exception.HttpException;
import cn.callalin.android.core.api.exception.InternalException;
import cn.callalin.android.core.data.params.NameValuePair;
import cn.callalin.android.core.security.Digest;

import java.util.ArrayList;
import java.util.List;

public class ChangePhoneApi extends AccountApi {

    public CheckSmsResponse checkPhoneChange(String phoneNumber, String password,
                                             CheckType checkType, String captchaId, String captchaCode)
            throws ApiException, HttpException, InternalException {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new NameValuePair("phoneNumber", phoneNumber));
        params.add(new NameValuePair("password", Digest.md5Text(password)));
        // checkType is sent as its enum name only when it is non-null. The captcha id and code
        // that follow are added unconditionally, even when they are null.
        if (checkType != null) {
            params.add(new NameValuePair("checkType", checkType.name()));
        }
        params.add(new NameValuePair("captchaId", captchaId));
        params.add(new NameValuePair("captchaCode", captchaCode));
        return httpPost("/change-phone/check.htm", params).getData(CheckSmsResponse.class);
    }

    public CheckSmsResponse resendPhoneSms(String smsId) throws ApiException, HttpException, InternalException {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new NameValuePair("smsId", smsId));
        return httpPost("/change-phone/resend-sms.htm", params).getData(CheckSmsResponse.class);
    }

    public String submitPhoneChange(String smsId, String smsCode) throws ApiException, HttpException, InternalException {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new NameValuePair("smsId", smsId));
        params.add(new NameValuePair("smsCode", smsCode));
        // Only the phoneNumber field of the parsed CommonResponse is returned, and its other
        // fields are dropped.
        return httpPost("/change-phone/submit.htm", params).getData(CommonResponse.class).getPhoneNumber();
    }
}
