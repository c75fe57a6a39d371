package cn.solnetro.branch.api;

import cn.solnetro.base.config.ApiClient;
import cn.solnetro.branch.order.bean.TakeSendType;

import java.util.List;

public class TakeSendApi extends ApiClient {

	/**
	 * 获取上门送回的费用
	 *
	 * @param quoteId   报价组id 根据报价组来确定那个车型
	 */
	public List<TakeSendType> getTakeSendTypes(String latitude, String longitude, Long quoteId) {
		// The base URL ends in "?", so every later parameter starts with "&". With quoteId 5 and
		// latitude "30.1" the query becomes "?&quoteId=5&latitude=30.1".
		String url = "/api/open/order/trailer-fee2.htm?";
		if (quoteId != null) {
			url = "/api/open/order/trailer-fee2.htm?&quoteId=" + quoteId;
		}
		// Each coordinate is appended only when y.c accepts it.
		if (cn.callalin.android.core.utils.StringUtils.isNotEmpty(latitude)) {
			url = url + "&latitude=" + latitude;
		}
		if (cn.callalin.android.core.utils.StringUtils.isNotEmpty(longitude)) {
			url = url + "&longitude=" + longitude;
		}
		return httpGetDataList(url, TakeSendType.class);
	}

	/**
	 * 获取上门送回方式
	 */
	public List<String> getTakeSendWays() {
		return httpGetDataList("/api/open/order/get-take-and-send-way.htm", String.class);
	}
}
