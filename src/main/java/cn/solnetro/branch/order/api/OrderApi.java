/*
 * Wraps the server's order-related endpoints on top of ApiClient's httpGet and httpPost. Each
 * method builds a relative URL, or a list of form fields, sends the request, and converts the
 * response data into a bean, a list of beans, a raw JSON array or a Boolean read from a "value"
 * key. The class declares no instance fields; its only shared state is the static trips string,
 * which createOrder overwrites from each order response. Paged list calls ask for ten items per
 * page, and only a few methods URL-encode their text arguments before placing them in a query.
 */
package cn.solnetro.branch.order.api;

import android.util.Log;

import cn.callalin.android.core.api.exception.ApiException;
import cn.callalin.android.core.api.exception.HttpException;
import cn.callalin.android.core.api.exception.InternalException;
import cn.callalin.android.core.data.params.NameValuePair;
import cn.callalin.android.core.location.LocationInfo;
import cn.callalin.android.core.location.LocationUtils;
import cn.callalin.android.core.utils.PreferenceUtils;
import cn.callalin.android.core.utils.StringUtils;
import cn.solnetro.base.config.ApiClient;
import cn.solnetro.branch.utils.JsonUtil;
import cn.solnetro.branch.goodssell.bean.MainOrderLogisticsVo;
import cn.solnetro.branch.goodssell.bean.ServiceSellVo;
import cn.solnetro.branch.order.bean.OrderItem;
import cn.solnetro.branch.order.bean.RefundAmount;
import cn.solnetro.branch.order.bean.RefundSubmitBean;
import cn.solnetro.base.enquiry.bean.VendorEntity;
import cn.solnetro.branch.order.bean.VinBean;
import cn.solnetro.branch.quote.bean.CreateOrderForm;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class OrderApi extends ApiClient {
    /**
     * Shared by all instances and overwritten by each createOrder call with the "trips" string of
     * the created order. It stays null until the first such call, and readers always see the most
     * recent order's value.
     */
    public static String trips;

    //退款金额
    public RefundAmount getRefundAmount(long id) throws InternalException {
        return httpGet("/api/open/order-refund/amount-details.htm?orderId=" + id).getData(RefundAmount.class);
    }

    //更新经纪人
    public Boolean updateBroker(long vendorId) throws InternalException {
        return httpGet(String.format("/api/open/broker/update.htm?vendorId=%s", vendorId)).getData(false);
    }

    //根据理赔类型、车牌号和VIN码检查风险订单
    public Boolean checkHsDoRiskOrder(String claimType, String carNo, String vinNo) throws InternalException {
        String url = String.format("/api/open/order/check-hs-do-risk-order.htm?claimType=%s&carNo=%s&vinNo=%s", claimType, carNo, vinNo);
        // fastjson's JSONObject.getBoolean returns null when the "value" key is missing. Callers
        // of this and the other Boolean-returning methods must therefore handle null as well as
        // true and false.
        return httpGet(url).getData().getBoolean("value");
    }

    //查询商户列表
    public List<VendorEntity> getVendorList(int page) {
        // Requests ten vendors per page for the city code stored in preferences; when none has
        // been saved, the default given here is sent instead.
        return httpGet(String.format("/api/open/vendor/list.htm?&page=%s&limit=10&chooseCityCode=%s", page, PreferenceUtils.getString("GYK", "cityCode", ""))).getDataArray(VendorEntity.class);
    }

    //查询商品列表
    public List<ServiceSellVo> getServiceGoods(String sellType, String partnerOrderNo) {
        return httpGetDataList(String.format("/api/open/service-content/get-goods.htm?sellType=%s&partnerOrderNo=%s", sellType, partnerOrderNo), ServiceSellVo.class);
    }

    //获取物流详情
    public List<MainOrderLogisticsVo> getMainOrderLogistics(long id) {
        return httpGetDataList("/api/open/order/logistics-for-main-order.htm?id=" + id, MainOrderLogisticsVo.class);
    }

    //确认收货
    public Boolean confirmReceipt(long id) throws InternalException {
        String url = "/api/open/order/confirm-receipt.htm?id=" + id;
        return httpGet(url).getData().getBoolean("value");
    }

    //分享
    public Boolean shareOrder(long id) throws InternalException {
        String url = "/api/open/order/share-order.htm?id=" + id;
        return httpGet(url).getData().getBoolean("value");
    }

    //保险公司接口
    public JSONArray getInsuranceCompanies() throws InternalException {
        // Returns the "itemList" array from the response data without mapping it to beans, so
        // callers read its fields themselves. fastjson yields null if the key is absent.
        return httpGet("/api/open/insurance-rebate/all-Insurance-company.htm").getData().getJSONArray("itemList");
    }

    //订单生成
    public Long createOrder(CreateOrderForm form) throws ApiException, HttpException, InternalException {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        Log.e("", "form:" + JSON.toJSONString(form));
        params.add(new NameValuePair("orderType", form.getOrderType()));                     //订单分类
        params.add(new NameValuePair("appointInfo", JSON.toJSONString(form.getAppointInfo()))); //预约信息
        // Optional fields are added only when present, so the server gets no quoteId, vendorId,
        // invoice, transportType or boutiqueJsonStr key at all rather than an empty value. A
        // transportType that StringUtils.isNotEmpty rejects is left out the same way.
        Long quoteId = form.getQuoteId();       //询价单号
        if (quoteId != null) {
            params.add(new NameValuePair("quoteId", quoteId.toString()));
        }
        Long vendorId = form.getVendorId();     //商户ID
        if (vendorId != null) {
            params.add(new NameValuePair("vendorId", vendorId.toString()));
        }
        CreateOrderForm.InvoiceEntity invoice = form.getInvoice();     //发票
        if (invoice != null) {
            params.add(new NameValuePair("invoice", JSON.toJSONString(invoice)));
        }

        String transportType = form.getTransportType();                 //配送方式
        if (StringUtils.isNotEmpty(transportType)) {
            params.add(new NameValuePair("transportType", transportType));
        }
        if (form.getBoutique() != null) {                                //精品
            params.add(new NameValuePair("boutiqueJsonStr", JSON.toJSONString(form.getBoutique())));
        }
        // An order type that equals the literal here sends a freshly constructed OrderContent
        // instead of the form's own. Any other type, including null (since equals(null) is false),
        // sends form.getOrderContent().
        if ("".equals(form.getOrderType())) {                          //订单详情
            params.add(new NameValuePair("orderContent", JSON.toJSONString(new CreateOrderForm.OrderContent())));
        } else {
            params.add(new NameValuePair("orderContent", JSON.toJSONString(form.getOrderContent())));
        }
        // The response data must hold an "order" object; if it is missing, getJSONObject returns
        // null and the next line throws NullPointerException. Its "id" becomes the return value,
        // and its "trips" replaces the static field, so read trips only after this call returns.
        JSONObject jsonSuccess = httpPost("/api/open/order/order.htm", params).getData().getJSONObject("order");
        Long orderId = jsonSuccess.getLong("id");
        trips = jsonSuccess.getString("trips");
        Log.e("", "jsonSuccess:" + JSON.toJSONString(jsonSuccess));
        return orderId;
    }

    //订单列表
    public List<OrderItem> getOrderList(String type, int status, int page) {
        // The type filter is included only when StringUtils.isNotEmpty accepts the type. For
        // example, type "A", status 1 and page 2 produce
        // /api/open/order/list.htm?status=1&type=A&page=2&limit=10.
        if (StringUtils.isNotEmpty(type)) {
            return httpGet(String.format("/api/open/order/list.htm?status=%s&type=%s&page=%s&limit=10", status, type, page)).getDataArray(OrderItem.class);
        } else {
            return httpGet(String.format("/api/open/order/list.htm?status=%s&page=%s&limit=10", status, page)).getDataArray(OrderItem.class);
        }
    }

    //退款订单列表（通过状态码）
    public List<OrderItem> getRefundListByStatusCode(int status) {
        return httpGet(String.format("/api/open/order-refund/list.htm?status=%s", status)).getDataArray(OrderItem.class);
    }

    //退款订单列表（通过状态文字）
    public List<OrderItem> getRefundListByStatusText(String status) {
        // The status text goes through UrlUtils.encodeUrl with UTF-8 before it is placed in the
        // query; the numeric variant above needs no such step.
        status = cn.callalin.android.core.utils.UrlUtils.encodeUrl(status, "UTF-8");
        return httpGet(String.format("/api/open/order-refund/list.htm?status=%s", status)).getDataArray(OrderItem.class);
    }

    //搜索订单
    public List<OrderItem> searchOrderList(String type, int status, int page, String search) {
        // Only the search text is encoded. Type, status and page are inserted as they are, and the
        // type filter is dropped under the same rule as in getOrderList.
        search = cn.callalin.android.core.utils.UrlUtils.encodeUrl(search, "UTF-8");
        if (StringUtils.isNotEmpty(type)) {
            return httpGet(String.format("/api/open/order/list.htm?status=%s&type=%s&page=%s&limit=10&search=%s", status, type, page, search)).getDataArray(OrderItem.class);
        } else {
            return httpGet(String.format("/api/open/order/list.htm?status=%s&page=%s&limit=10&search=%s", status, page, search)).getDataArray(OrderItem.class);
        }
    }


    //根据车牌号和订单类型查询订单信息
    public OrderItem getOrderByCar(String carNo, String orderType) throws InternalException {
        return httpGet(String.format("/api/open//order/view-by-car.htm?carNo=%s&orderType=%s", carNo, orderType)).getData(OrderItem.class);
    }

    //订单取消
    public Boolean cancelOrder(long id, String reason) throws ApiException, HttpException, InternalException {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new NameValuePair("", String.valueOf(id)));
        params.add(new NameValuePair("reason", reason));
        // The order id and reason are sent twice: in the query string, where the reason is encoded
        // with UTF-8, and in the posted form fields, where the reason goes as given.
        return httpPost(String.format("/api/open/order/cancel-order.htm?orderId=%s&reason=%s", id,
                cn.callalin.android.core.utils.UrlUtils.encodeUrl(reason, "UTF-8")), params).getData().getBoolean("value");
    }

    //提交退款
    public Boolean submitRefund(RefundSubmitBean bean) throws ApiException, HttpException, InternalException {
        // The whole RefundSubmitBean is serialized to one JSON string and posted as the single
        // form field "params".
        String params = JsonUtil.toJson(bean);

        List<NameValuePair> param = new ArrayList<NameValuePair>();
        param.add(new NameValuePair("params", params));

        return httpPost("/api/open/order-refund/refund.htm", param).getData().getBoolean("value");
    }


    //拉取理赔商户列表接口
    public List<VendorEntity> getCompensationVendors(String insuranceCompanyId, String claimType) {
        String url;
        // A company id that StringUtils.isEmpty accepts selects the NOT_STRAIGHT compensation type
        // with no insurance company; otherwise STRAIGHT is requested for that company. claimType
        // is added in both cases.
        if (StringUtils.isEmpty(insuranceCompanyId)) {
            url = String.format("/api/open/vendor/compensationVendor.htm?compensateType=NOT_STRAIGHT&claimType=%s", claimType);
        } else {
            url = String.format("/api/open/vendor/compensationVendor.htm?compensateType=STRAIGHT&insuranceCompany=%s&claimType=%s", insuranceCompanyId, claimType);
        }
        // The location lookup is called with 3000L as its argument. When it returns null, zero
        // coordinates are appended, so the query always carries both _latitude and _longitude, as
        // in ...&claimType=X&_latitude=0&_longitude=0.
        LocationInfo info = LocationUtils.getLocation(3000L);
        if (info == null) {
            url = url + "&_latitude=0&_longitude=0";
        } else {
            url = url + "&_latitude=" + info.getLatitude() + "&_longitude=" + info.getLongitude();
        }
        return httpGet(url).getDataArray(VendorEntity.class);
    }

    //订单提醒
    public Boolean remindOrder(long id) throws ApiException, HttpException, InternalException {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new NameValuePair("", String.valueOf(id)));
        // The id travels in the query string as well as in the posted fields.
        return httpPost(String.format("/api/open/order/remind.htm?id=%s", id), params).getData().getBoolean("value");
    }

    //统保code校验
    public Boolean updateOrder(String verifyCode, Long id) throws ApiException, HttpException, InternalException {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        // String.valueOf on a null Long or a null verifyCode yields the text "null", and that text
        // is what gets posted in such a case.
        params.add(new NameValuePair("id", String.valueOf(id)));
        params.add(new NameValuePair("verifyCode", String.valueOf(verifyCode)));
        return httpPost("/api/open/order/update.htm", params).getData().getBoolean("value");
    }

    //创建订单发票
    public Boolean createOrderInvoice(long orderId, String type, String content) throws ApiException, HttpException, InternalException {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new NameValuePair("orderId", String.valueOf(orderId)));
        params.add(new NameValuePair("type", type));
        params.add(new NameValuePair("content", content));
        return httpPost("/api/open/orderInvoice/create.htm", params).getData().getBoolean("value");
    }

    //vin码查询品牌车型列表
    public List<VinBean> getVinList(String url) {
        url = "" + url;
        // The argument is used as the request path itself, and the response's data list is mapped
        // to VinBean items.
        return httpGetDataList(url, VinBean.class);
    }
}
