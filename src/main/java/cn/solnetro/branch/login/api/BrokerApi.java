/*
 * Wraps broker endpoints as GET calls through ApiClient.httpGet; the boolean queries read the
 * "value" field of the response data, and isAvailable answers true without any request.
 */
package cn.solnetro.branch.login.api;

import cn.callalin.android.core.api.exception.InternalException;
import cn.solnetro.base.config.ApiClient;
import cn.solnetro.branch.main.BrokerInfo;

public class BrokerApi extends ApiClient {

    /* 获取经纪人信息 */
    public BrokerInfo getBrokerInfo() throws InternalException {
        return httpGet("/api/open/broker/personal-view.htm").getData(BrokerInfo.class);
    }

    public Boolean isAvailable() {
        return true;
    }

    /* 查询是否为跨城订单 */
    public Boolean isCrossRegOrder(long generalId, String userToken) throws InternalException {
        return httpGet(String.format("/api/open/broker/is-cross-reg-order.htm?id=%s&userToken=%s",
                generalId, userToken)).getData().getBoolean("value");
    }

    public Boolean changeCityCode(String cityCode) throws InternalException {
        // For example "320100" builds
        // "/api/open/broker/change-cityCode.htm?chooseCityCode=320100".
        String urlFormat = "/api/open/broker/change-cityCode.htm?chooseCityCode=%s";
        String url = String.format(urlFormat, cityCode);
        return httpGet(url).getData().getBoolean("value");
    }
}
