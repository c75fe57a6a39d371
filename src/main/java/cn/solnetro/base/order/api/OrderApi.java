/*
 * Wraps the order endpoints on top of ApiClient: adding services to an order, computing a sale
 * price, loading a vendor's service list, loading order details and flow logs, checking whether an
 * order can be paid, and reading the xianxing data for a city. Each method builds its path and
 * query text, makes its requests through the inherited helpers, and maps the response data to a
 * bean, list, string or boolean. getOrderFlowInfo makes two requests, and each other method makes
 * one.
 */
package cn.solnetro.base.order.api;

import cn.callalin.android.core.api.exception.ApiException;
import cn.callalin.android.core.api.exception.HttpException;
import cn.callalin.android.core.api.exception.InternalException;
import cn.callalin.android.core.data.params.NameValuePair;
import cn.callalin.android.core.utils.ListUtils;
import cn.solnetro.base.common.bean.CarNoForbid;
import cn.solnetro.base.config.ApiClient;
import cn.solnetro.base.enquiry.bean.ServiceContentEntity;
import cn.solnetro.base.order.bean.AddOrderInfo;
import cn.solnetro.base.order.bean.OrderFlowInfo;
import cn.solnetro.base.order.bean.OrderFlowModel;
import cn.solnetro.base.order.refactor.OrderDetails;

import com.alibaba.fastjson.JSON;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class OrderApi extends ApiClient {

    /**
     * 添加服务
     */
    public boolean addOrderService(List<AddOrderInfo> basisService, List<AddOrderInfo> otherService, long orderId) throws ApiException, HttpException, InternalException {
        List<NameValuePair> params = new ArrayList<>();
        // orderId is always sent; each service list is added as a JSON array only when it is
        // non-null, so a null list leaves its parameter out.
        params.add(new NameValuePair("orderId", String.valueOf(orderId)));
        if (basisService != null) {
            String s = JSON.toJSONString(basisService);
            params.add(new NameValuePair("basisService", s));
        }
        if (otherService != null) {
            String s = JSON.toJSONString(otherService);
            params.add(new NameValuePair("otherService", s));

        }
        // The result is the boolean "value" field of the response data.
        return httpPost("/api/open/staff/order/added-service.htm", params).getData().getBoolean("value");
    }

    /**
     * 自动计算配件费
     */
    public String getSalePrice(long orderId, Long serviceId, String vendorPrice) throws InternalException {
        // A null serviceId, as in the dialog path, is written by %s as the text "null" in the
        // query.
        return httpGet(String.format(Locale.getDefault(), "/api/open/service-content/sale-price.htm?orderId=%s&serviceId=%s&price=%s&num=1", orderId, serviceId, vendorPrice)).getData().getString("value");
    }

    /**
     * 获取服务目录
     *
     * @param vendorId 维修厂id
     */
    public List<ServiceContentEntity> getRepairList(long vendorId) {
        return httpGetDataList("/api/open/service-content/repair-list.htm?vendorId=" + vendorId, ServiceContentEntity.class);
    }

    /**
     * 获取订单流转信息
     */
    public OrderFlowInfo getOrderFlowInfo(long orderId) throws ApiException, InternalException {
        OrderFlowInfo orderFlowInfo = new OrderFlowInfo();
        // Details are fetched first, then the flow log list; if the first request throws, the
        // second is never made.
        orderFlowInfo.setOrder(getOrderDetails(orderId));
        orderFlowInfo.setOrderFlowModel(httpGetDataList("/api/open/orderLog/list.htm?orderId=" + orderId, OrderFlowModel.class));
        return orderFlowInfo;
    }

    /**
     * 获取订单详情
     */
    public OrderDetails getOrderDetails(long orderId) throws ApiException, InternalException {
        return httpGetData("/api/open/order/view.htm?id=" + orderId, OrderDetails.class);
    }

    /**
     * 订单是否可支付
     */
    public Boolean canPay(Long orderId) throws InternalException {
        return httpGet(String.format("/api/open/order/canPay.htm?id=%s", orderId)).getData().getBoolean("value");
    }

    public List<String> getXianxing(String cityCode) {
        List<CarNoForbid> datas = httpGetDataList("/api/open/car/xianxing.htm?cityCode=" + cityCode, CarNoForbid.class);
        // Returns the xianxing list of the first entry whose dateTime is set and earlier than now,
        // or else the first entry's list; entries timed [tomorrow, yesterday] yield the second
        // entry's list, and an empty result gives null.
        if (!ListUtils.isEmpty(datas)) {
            for (CarNoForbid forbid : datas) {
                if (forbid.getDateTime() != null && forbid.getDateTime() < System.currentTimeMillis()) {
                    return forbid.getXianxing();
                }
            }
            return datas.get(0).getXianxing();
        }
        return null;
    }
}
