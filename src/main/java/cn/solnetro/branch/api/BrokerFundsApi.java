/*
 * Reads the broker view endpoint and keeps only the deposit and payable values, as strings in a
 * new map.
 */
package cn.solnetro.branch.api;

import cn.callalin.android.core.api.exception.InternalException;
import cn.solnetro.base.config.ApiClient;

import com.alibaba.fastjson.JSONObject;

import java.util.HashMap;

public class BrokerFundsApi extends ApiClient {
	/**
	 * 我的账户
	 * @throws InternalException
	 */
	public HashMap<String, String > getBrokerFunds() throws InternalException {
		JSONObject data = httpGet("/api/open/broker/view.htm").getData();
		HashMap<String,String > brokerFunds=new HashMap<String,String >();
		// The map keys mirror the JSON field names. A field missing from the data is stored as
		// null, since getString returns null for an absent key.
		brokerFunds.put("deposit",data.getString("deposit"));
		brokerFunds.put("payable",data.getString("payable"));
		return brokerFunds;
	}

}
