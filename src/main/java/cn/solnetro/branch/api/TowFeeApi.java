package cn.solnetro.branch.api;

import cn.callalin.android.core.api.exception.ApiException;
import cn.callalin.android.core.api.exception.InternalException;
import cn.solnetro.base.config.ApiClient;
import cn.solnetro.branch.order.bean.TowServiceBean;

public class TowFeeApi extends ApiClient {
	/**
	 * 获取拖车服务费用
	 *
	 * @param quoteId   报价组 id 根据报价组来确定 拖车公司
	 */
	public TowServiceBean getTowService(String latitude, String longitude, Long quoteId) throws ApiException, InternalException {

		// This builds the URL the same way as TakeSendApi, against trailer-fee1. With quoteId 5
		// the query becomes "?&quoteId=5".
		String url = "/api/open/order/trailer-fee1.htm?";
		if (quoteId != null) {
			url = "/api/open/order/trailer-fee1.htm?&quoteId=" + quoteId;
		}
		// Each coordinate is appended only when y.c accepts it.
		if (cn.callalin.android.core.utils.StringUtils.isNotEmpty(latitude)) {
			url = url + "&latitude=" + latitude;
		}
		if (cn.callalin.android.core.utils.StringUtils.isNotEmpty(longitude)) {
			url = url + "&longitude=" + longitude;
		}
		return httpGetData(url, TowServiceBean.class);
	}
}
