/*
 * Reads the broker's profile and updates the broker's bank account, both through the ApiClient
 * base.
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

public class BrokerApi extends ApiClient {
	/**
	 * 经纪人信息
	 * @throws InternalException
	 */
	public JavaLoginInfo.BrokerBean getBrokerInfo() throws InternalException {
		// BrokerFundsApi reads the same view endpoint but keeps only two fields from it.
		return httpGet("/api/open/broker/view.htm").getData(JavaLoginInfo.BrokerBean.class);
	}

	/**
	 * 更新经纪人银行账户信息
	 *
	 * @throws ApiException
	 * @throws InternalException
	 */
	public Boolean updateAccount(String accountNumber, String bankName, String ownerName) throws ApiException, HttpException, InternalException {
		// The three account fields are sent as form name-value pairs in this order.
		List<NameValuePair> params = new ArrayList<>();
		params.add(new NameValuePair("accountNumber", accountNumber));
		params.add(new NameValuePair("bankName", bankName));
		params.add(new NameValuePair("ownerName", ownerName));
		// Returns the response's success flag rather than any data payload.
		return httpPost("/api/open/broker/update.htm", params).isSuccess();
	}
}
