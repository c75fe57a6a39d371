/*
 * Provides the phone verification calls used by VerifyPhonePresenter. checkVerifyPhone asks
 * whether an SMS check is needed and returns the check response. submitVerifyPhone posts the SMS
 * id and code.
 */
package cn.callalin.android.account.api;

import cn.callalin.android.account.api.data.CheckSmsResponse;
import cn.callalin.android.core.api.exception.ApiException;
import cn.callalin.android.core.api.exception.HttpException;
import cn.callalin.android.core.api.exception.InternalException;
import cn.callalin.android.core.data.params.NameValuePair;

import java.util.ArrayList;
import java.util.List;

public class VerifyPhoneApi extends AccountApi {

    public CheckSmsResponse checkVerifyPhone() throws ApiException, HttpException, InternalException {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        // A fixed version value is the only parameter that this class adds.
        params.add(new NameValuePair("version", "1.1"));
        return httpPost("/verify-phone/check.htm", params).getData(CheckSmsResponse.class);
    }

    public void submitVerifyPhone(String smsId, String smsCode) throws ApiException, HttpException, InternalException {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new NameValuePair("smsId", smsId));
        params.add(new NameValuePair("smsCode", smsCode));
        // Nothing is returned, so callers treat a return without an exception as success, as
        // VerifyPhonePresenter's submitVerify does.
        httpPost("/verify-phone/submit.htm", params);
    }

}
