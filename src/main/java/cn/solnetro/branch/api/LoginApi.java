/*
 * Handles broker login by SMS code. sendSms() asks the server to text a code to a phone and
 * returns the reply's "value" field. login() posts a code, a request id and the phone, and maps
 * the reply to JavaLoginInfo.
 */
package cn.solnetro.branch.api;

import cn.callalin.android.core.api.exception.ApiException;
import cn.callalin.android.core.api.exception.HttpException;
import cn.callalin.android.core.api.exception.InternalException;
import cn.callalin.android.core.data.params.NameValuePair;
import cn.solnetro.base.config.ApiClient;
import cn.solnetro.branch.login.bean.JavaLoginInfo;

import java.util.ArrayList;
import java.util.List;

public class LoginApi extends ApiClient {
	/**
	 * 经纪人登录
	 *
	 * @throws ApiException
	 * @throws InternalException
	 */
	public JavaLoginInfo login(String code, String requestId, String phone) throws ApiException, HttpException, InternalException {
		List<NameValuePair> params = new ArrayList<>();
		// The role is fixed to "经纪人", so this call logs in only with that main type.
		params.add(new NameValuePair("mainType", "经纪人"));
		params.add(new NameValuePair("code", code));
		params.add(new NameValuePair("phone", phone));
		params.add(new NameValuePair("requestId", requestId));
		// The response data is mapped to JavaLoginInfo, whose BrokerBean type BrokerApi also
		// returns.
		return httpPost("/api/open/login/login.htm", params).getData(JavaLoginInfo.class);
	}

    /**
     * 获取验证码
     *
     * @throws ApiException
     * @throws HttpException
     * @throws InternalException
     */
    public String sendSms(String phone) throws ApiException, HttpException, InternalException {
        List<NameValuePair> params = new ArrayList<>();
        params.add(new NameValuePair("phone", phone));
        // Returns the reply's "value" field as a string, and its meaning is set by the server.
        return httpPost("/api/open/login/sendSms.htm", params).getData().getString("value");
    }
}
