/*
 * Verifies a popup captcha answer and returns the captcha token that the server sends back.
 */
package cn.callalin.android.account.api;

import cn.callalin.android.account.api.data.CommonResponse;
import cn.callalin.android.account.api.data.PopupCaptchaResponse;
import cn.callalin.android.core.api.exception.ApiException;
import cn.callalin.android.core.api.exception.HttpException;
import cn.callalin.android.core.api.exception.InternalException;
import cn.callalin.android.core.data.params.NameValuePair;

import java.util.ArrayList;
import java.util.List;

public class CaptchaApi extends AccountApi {

    public String verifyCaptcha(PopupCaptchaResponse captchaResponse, String captchaCode) throws ApiException, HttpException, InternalException {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new NameValuePair("captchaId", captchaResponse.getCaptchaId()));
        params.add(new NameValuePair("captchaCode", captchaCode));
        // The post goes to the verify URL carried by the captcha response itself, not to a fixed
        // path. Only the captchaToken field of the parsed CommonResponse is returned. A null
        // captchaResponse throws NullPointerException before any request is made.
        return httpPost(captchaResponse.getVerifyUrl(), params).getData(CommonResponse.class).getCaptchaToken();
    }

}
