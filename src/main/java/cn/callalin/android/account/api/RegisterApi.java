/*
 * Registers an account over SMS. checkRegister sends the phone number, the digested password, an
 * optional check type and the source, and returns an SMS check response. resendRegisterSms
 * requests the SMS again for an smsId. submitRegister sends the SMS id and code and returns the
 * new user's info. The password is sent only at the check step, so submit needs just the SMS
 * fields.
 */
package cn.callalin.android.account.api;

import cn.callalin.android.account.api.data.CheckSmsResponse;
import cn.callalin.android.account.api.data.CheckType;
import cn.callalin.android.account.api.data.UserInfoResponse;
import cn.callalin.android.core.api.exception.ApiException;
import cn.callalin.android.core.api.exception.HttpException;
import cn.callalin.android.core.api.exception.InternalException;
import cn.callalin.android.core.data.params.NameValuePair;
import cn.callalin.android.core.security.Digest;

import java.util.ArrayList;
import java.util.List;

public class RegisterApi extends AccountApi {

    public CheckSmsResponse checkRegister(String phoneNumber, String password, CheckType checkType, String from)
            throws ApiException, HttpException, InternalException {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new NameValuePair("phoneNumber", phoneNumber));
        params.add(new NameValuePair("password", Digest.md5Text(password)));
        // checkType goes out as its enum name only when it is non-null. Unlike in LoginApi, from
        // is always added here, even when it is null or empty.
        if (checkType != null) {
            params.add(new NameValuePair("checkType", checkType.name()));
        }
        params.add(new NameValuePair("from", from));
        return httpPost("/register/check.htm", params).getData(CheckSmsResponse.class);
    }

    public CheckSmsResponse resendRegisterSms(String smsId) throws ApiException, HttpException, InternalException {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new NameValuePair("smsId", smsId));
        return httpPost("/register/resend-sms.htm", params).getData(CheckSmsResponse.class);
    }

    public UserInfoResponse submitRegister(String smsId, String smsCode) throws ApiException, HttpException, InternalException {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new NameValuePair("smsId", smsId));
        params.add(new NameValuePair("smsCode", smsCode));
        return httpPost("/register/submit.htm", params).getData(UserInfoResponse.class);
    }

}
