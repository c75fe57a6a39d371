/*
 * Calls three account endpoints through the inherited ApiClient helpers: setting the payment
 * password, sending an SMS code and verifying one. Before posting, setPayPassword reads the saved
 * login JSON from preferences and sends the password only as a lowercased MD5 digest salted with a
 * branch or broker id. Each method returns the "value" field of the response data.
 */
package cn.solnetro.base.pay.api;

import cn.callalin.android.core.api.exception.ApiException;
import cn.callalin.android.core.api.exception.HttpException;
import cn.callalin.android.core.api.exception.InternalException;
import cn.callalin.android.core.data.params.NameValuePair;
import cn.callalin.android.core.utils.PreferenceUtils;
import cn.callalin.android.core.utils.StringUtils;
import cn.solnetro.base.config.ApiClient;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class PayPasswordApi extends ApiClient {

    /**
     * 设置支付密码
     */
    public Boolean setPayPassword(String payPassword, String token) throws ApiException, HttpException, InternalException {
        List<NameValuePair> params = new ArrayList<>();

        // When no login info is stored, no payPassword parameter is added at all and only the
        // token is posted.
        String loginInfo = PreferenceUtils.getString("Login", "LoginInfo", "");
        if (StringUtils.isNotEmpty(loginInfo)) {
            JSONObject loginObj = JSON.parseObject(loginInfo);
            JSONObject branchObj = loginObj.getJSONObject("branch");
            JSONObject brokerObj = loginObj.getJSONObject("broker");
            // A branch object wins over the broker one. Example: password 123456 with branch id 42
            // is hashed as the MD5 of "12345642门店"; without a branch, the broker id and "经纪人" are
            // appended instead.
            if (branchObj != null) {
                Long branchId = branchObj.getLong("id");
                params.add(new NameValuePair("payPassword", com.blankj.utilcode.utils.EncryptUtils.encryptMD5ToString(payPassword + branchId + "门店").toLowerCase()));
            } else {
                Long brokerId = brokerObj.getLong("id");
                params.add(new NameValuePair("payPassword", com.blankj.utilcode.utils.EncryptUtils.encryptMD5ToString(payPassword + brokerId + "经纪人").toLowerCase()));
            }
        }
        params.add(new NameValuePair("token", token));
        JSONObject jsonData = httpPost("/api/open/account/set-pay-password.htm", params).getData();
        // fastjson's getBoolean yields null when "value" is absent, and this Boolean return passes
        // that null through.
        return jsonData.getBoolean("value");
    }

    /**
     * 发送短信验证码
     */
    public String sendSmsCode() throws InternalException {
        JSONObject jsonData = httpGet("/api/open/account/send-sms.htm").getData();
        return jsonData.getString("value");
    }

    /**
     * 验证短信验证码
     */
    public String verifySmsCode(String smsCode, String requestId) throws ApiException, HttpException, InternalException {
        List<NameValuePair> params = new ArrayList<>();
        params.add(new NameValuePair("code", smsCode));
        params.add(new NameValuePair("requestId", requestId));
        JSONObject jsonData = httpPost("/api/open/account/verify-code.htm", params).getData();
        return jsonData.getString("value");
    }

}
