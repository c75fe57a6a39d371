/*
 * Wraps the two captcha endpoints with the HTTP helpers inherited from AccountApi. refreshCaptcha
 * fetches a request id and captcha content, and validateCaptcha posts the user's answer back under
 * that id.
 */
package cn.callalin.android.core.api.verify;

import cn.callalin.android.account.api.AccountApi;
import cn.callalin.android.core.api.exception.ApiException;
import cn.callalin.android.core.api.exception.HttpException;
import cn.callalin.android.core.api.exception.InternalException;
import cn.callalin.android.core.api.verify.geetest.GeetestCheckInfo;
import cn.callalin.android.core.data.params.NameValuePair;

import java.util.ArrayList;
import java.util.List;

public class GeetestApi extends AccountApi {

    public GeetestCheckInfo refreshCaptcha() throws InternalException {
        return httpGet("/api/open/v2/geetest-captcha/refresh.htm").getData(GeetestCheckInfo.class);
    }

    /**
     * The response is discarded. GeetestVerifyActivity treats a normal return as a passed check
     * and an exception as failure.
     */
    public void validateCaptcha(String reqId, String challenge, String validate, String seccode) throws ApiException, HttpException, InternalException {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new NameValuePair("reqId", reqId));
        params.add(new NameValuePair("challenge", challenge));
        params.add(new NameValuePair("validate", validate));
        params.add(new NameValuePair("seccode", seccode));
        httpPost("/api/open/v2/geetest-captcha/validate.htm", params);
    }

}
