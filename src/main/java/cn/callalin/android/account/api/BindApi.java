/*
 * Handles account binding for a third-party login. checkBind posts the third-party ids and the
 * phone number and returns an SMS check response. submitBindSms posts an SMS id and code and
 * returns the resulting user info. Both calls inherit AccountApi's host, interceptors and auth
 * parameters.
 */
package cn.callalin.android.account.api;

import cn.callalin.android.account.api.data.CheckSmsResponse;
import cn.callalin.android.account.api.data.CheckType;
import cn.callalin.android.account.api.data.UserInfoResponse;
import cn.callalin.android.core.api.exception.ApiException;
import cn.callalin.android.core.api.exception.HttpException;
import cn.callalin.android.core.api.exception.InternalException;
import cn.callalin.android.core.data.params.NameValuePair;

import java.util.ArrayList;
import java.util.List;

public class BindApi extends AccountApi {
    public CheckSmsResponse checkBind(String openId, String unionId, String thirdParty, String phoneNumber, CheckType checkType)
            throws ApiException, HttpException, InternalException {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new NameValuePair("openId", openId));
        params.add(new NameValuePair("unionId", unionId));
        params.add(new NameValuePair("phoneNumber", phoneNumber));
        params.add(new NameValuePair("thirdParty", thirdParty));
        // checkType is optional. When it is given, its enum name is sent, so CheckType.TRUE goes
        // out as "TRUE".
        if (checkType != null) {
            params.add(new NameValuePair("checkType", checkType.name()));
        }
        return httpPost("/bind/check.htm", params).getData(CheckSmsResponse.class);
    }

    public UserInfoResponse submitBindSms(String smsId, String smsCode) throws ApiException, HttpException, InternalException {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new NameValuePair("smsId", smsId));
        params.add(new NameValuePair("smsCode", smsCode));
        return httpPost("/bind/submit.htm", params).getData(UserInfoResponse.class);
    }

}
