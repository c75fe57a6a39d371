package cn.solnetro.branch.rush;

import cn.callalin.android.core.api.exception.ApiException;
import cn.callalin.android.core.api.exception.HttpException;
import cn.callalin.android.core.api.exception.InternalException;
import cn.callalin.android.core.f.a;
import cn.callalin.android.core.f.b;
import cn.callalin.android.core.utils.u;
import cn.solnetro.base.config.ApiClient;
import cn.solnetro.branch.main.ExpertRecommendBean;
import cn.solnetro.branch.main.RankBean;
import cn.solnetro.branch.main.ShowSomthingBean;
import cn.solnetro.branch.rush.bean.ReportCarInfo;
import cn.solnetro.branch.rush.bean.RushOrderBean;
import cn.solnetro.branch.rush.bean.RushOrderDetail;
import cn.solnetro.branch.rush.bean.RushOrderFlowBean;
import cn.solnetro.branch.rush.bean.RushOrderItemBean;
import cn.solnetro.branch.rush.bean.StatBean;
import cn.solnetro.branch.rush.bean.TestLabel;
import cn.solnetro.branch.rush.bean.TestReportCarInfo;

import com.alibaba.fastjson.JSON;

import java.util.ArrayList;
import java.util.List;

/**
 * Order, report and ranking endpoints. POST parameters go as name/value pairs, and most writes
 * read their result from the response's "value" field.
 */
public class RushApi extends ApiClient {
    public List<TestLabel> listTestLabels() {
        return httpGetDataList("/api/open/c-detection-report/list-label.htm", TestLabel.class);
    }

    /**
     * 上传位置信息
     */
    public Boolean uploadLocation(String locations) throws ApiException, HttpException,
            InternalException {
        List<cn.callalin.android.core.d.d> pairs = new ArrayList<>();
        pairs.add(new cn.callalin.android.core.d.d("params", locations));
        // locations must already be JSON text; it travels as the single "params" field.
        return httpPost("/api/open/c-detection-order/upload-location.htm", pairs).getData().getBoolean("value");
    }

    /**
     * 监听抢单状态
     */
    public Boolean listenOrderStatus(String status) throws ApiException, HttpException, InternalException {
        List<cn.callalin.android.core.d.d> pairs = new ArrayList<>();
        pairs.add(new cn.callalin.android.core.d.d("status", status));
        return httpPost("/api/open/broker/listen-order-status.htm", pairs).getData().getBoolean("value");
    }

    /**
     * 抢单视图接口
     */
    public RushOrderBean getGrabView(String id) throws InternalException {
        a location = b.a(3000L);
        String url = "/api/open/c-detection-order/grab-view.htm?id=" + id;
        // When b.a(3000L) returns null, zero coordinates are sent instead.
        if (location == null) {
            url += "&latitude=0&_longitude=0";
        } else {
            // The value of c() goes out as latitude and b() as longitude, the same pairing the
            // other calls here use.
            url += "&latitude=" + location.c() + "&longitude=" + location.b();
        }
        return httpGet(url).getData(RushOrderBean.class);
    }

    public RankBean getRankList() throws InternalException {
        return httpGet("/api/open/rank/get-rank-list.htm").getData(RankBean.class);
    }

    public Boolean grabOrder(String orderId) throws ApiException, HttpException, InternalException {
        List<cn.callalin.android.core.d.d> pairs = new ArrayList<>();
        // grabOrder, beginService and finishService all send _longitude and _latitude as empty
        // strings. Only beginService adds filled longitude and latitude fields.
        pairs.add(new cn.callalin.android.core.d.d("_longitude", ""));
        pairs.add(new cn.callalin.android.core.d.d("_latitude", ""));
        pairs.add(new cn.callalin.android.core.d.d("id", orderId));
        return httpPost("/api/open/c-detection-order/grab-order.htm", pairs).getData().getBoolean("value");
    }

    /**
     * 订单详情接口
     */
    public RushOrderDetail getOrderDetail(String orderId) throws InternalException {
        a location = b.a(3000L);
        final double latitude = location.c();
        final double longitude = location.b();
        u.b("HMQ", "Address", location.e());
        u.b("HMQ", "latitude", String.valueOf(latitude));
        u.b("HMQ", "longitude", String.valueOf(longitude));
        return httpGet("/api/open/c-detection-order/view.htm?id=" + orderId + "&latitude=" + latitude
                + "&longitude=" + longitude).getData(RushOrderDetail.class);
    }

    /**
     * 开始服务
     */
    public Boolean beginService(String orderId) throws ApiException, HttpException, InternalException {
        List<cn.callalin.android.core.d.d> pairs = new ArrayList<>();
        a location = b.a(3000L);
        pairs.add(new cn.callalin.android.core.d.d("_longitude", ""));
        pairs.add(new cn.callalin.android.core.d.d("_latitude", ""));
        pairs.add(new cn.callalin.android.core.d.d("longitude", String.valueOf(location.b())));
        pairs.add(new cn.callalin.android.core.d.d("latitude", String.valueOf(location.c())));
        pairs.add(new cn.callalin.android.core.d.d("id", orderId));
        return httpPost("/api/open/c-detection-order/begin-service.htm", pairs)
                .getData().getBoolean("value");
    }

    /**
     * 创建检测报告
     */
    public Boolean createReport(String params) throws ApiException, HttpException, InternalException {
        List<cn.callalin.android.core.d.d> pairs = new ArrayList<>();
        pairs.add(new cn.callalin.android.core.d.d("params", params));
        return httpPost("/api/open/c-detection-report/create.htm", pairs).getData().getBoolean("value");
    }

    /**
     * 创建预检报告
     */
    public Long createPrepareReport(String params) throws ApiException, HttpException, InternalException {
        List<cn.callalin.android.core.d.d> pairs = new ArrayList<>();
        pairs.add(new cn.callalin.android.core.d.d("params", params));
        // Reads "value" as a Long, where createReport reads a Boolean.
        return httpPost("/api/open/c-detection-report/create-prepare-detection-report.htm", pairs)
                .getData().getLong("value");
    }

    /**
     * 完成服务
     */
    public Boolean finishService(String orderId) throws ApiException, HttpException, InternalException {
        List<cn.callalin.android.core.d.d> pairs = new ArrayList<>();
        pairs.add(new cn.callalin.android.core.d.d("id", orderId));
        pairs.add(new cn.callalin.android.core.d.d("_longitude", ""));
        pairs.add(new cn.callalin.android.core.d.d("_latitude", ""));
        return httpPost("/api/open/c-detection-order/service-done.htm", pairs)
                .getData().getBoolean("value");
    }

    public List<TestReportCarInfo> listUserCars(String userId, long detectionOrderId) {
        return httpGetDataList("/api/open/c-user-car/list-by-user-id.htm?userId=" + userId + "&detectionOrderId=" + detectionOrderId, TestReportCarInfo.class);
    }

    public List<ExpertRecommendBean> getRecommendList() {
        return httpGetDataList("/api/open/show/get-recommend-list.htm", ExpertRecommendBean.class);
    }

    public ReportCarInfo getCarInfo(String orderId) throws InternalException {
        return httpGet("/api/open/enquiry/get-car-info.htm?id=" + orderId).getData(ReportCarInfo.class);
    }

    public StatBean getBrokerStat() throws InternalException {
        return httpGet("/api/open/account/stat-broker.htm").getData(StatBean.class);
    }

    public List<RushOrderItemBean> listGrabOrders(int accountId) {
        a location = b.a(3000L);
        // accountId is sent as the tab parameter. This always requests the first page of 20.
        return httpGetDataList("/api/open/c-detection-order/grab-order-list.htm?page=1&limit=20&tab="
                + accountId + "&latitude=" + location.c() + "&longitude=" + location.b(), RushOrderItemBean.class);
    }

    public List<RushOrderItemBean> listPendingOrders() {
        a location = b.a(3000L);
        return httpGetDataList("/api/open/c-detection-order/pending-order-list.htm?longitude="
                + location.b() + "&latitude=" + location.c(), RushOrderItemBean.class);
    }

    public List<RushOrderItemBean> listOrders(int limit, int showStatus) {
        a location = b.a(3000L);
        // The limit argument fills the page parameter, and the page size is fixed at 10. For
        // example, listOrders(2, 30) requests page=2&limit=10&tab=30.
        return httpGet(String.format("/api/open/c-detection-order/list.htm?page=%s&limit=10&tab=%s&longitude=%s&latitude=%s", limit, showStatus, location.b(), location.c())).getDataArray(RushOrderItemBean.class);
    }

    public Boolean canClickGrab() throws InternalException {
        return httpGet("/api/open/c-detection-order/can-click-grab-logo.htm").getData().getBoolean("value");
    }

    public String getAward() throws InternalException {
        return httpGet("/api/open/rank/get-award.htm").getData().getString("value");
    }

    public ShowSomthingBean getShowRule() throws InternalException {
        return httpGet("/api/open/show/get-show-rule.htm").getData(ShowSomthingBean.class);
    }

    public List<RushOrderFlowBean> getOrderFlow(String id){
        return httpGetDataList("/api/open/c-detection-order/flow.htm?id=" + id, RushOrderFlowBean.class);
    }

    public Boolean isFace(String orderId) throws InternalException {
        return httpGet("/api/open/c-detection-order/is-face.htm?id=" + orderId).getData().getBoolean("value");
    }

    public Boolean faceCheck(String bestPath, long userId, String orderId) throws ApiException, HttpException, InternalException {
        List<cn.callalin.android.core.d.d> pairs = new ArrayList<>();
        pairs.add(new cn.callalin.android.core.d.d("bestPath", bestPath));
        // userId goes out under the name brokerId.
        pairs.add(new cn.callalin.android.core.d.d("brokerId", String.valueOf(userId)));
        pairs.add(new cn.callalin.android.core.d.d("orderId", orderId));
        return httpPost("/api/open/surveyorRegister/face-check.htm", pairs).getData().getBoolean("value");
    }

    /**
     * 刷新车辆信息接口
     */
    public Boolean generateUserCarInfo(TestReportCarInfo carInfo, long orderId) throws ApiException,
            HttpException, InternalException {
        List<cn.callalin.android.core.d.d> pairs = new ArrayList<>();
        // orderId is sent as decimal text (42 becomes "42"), and carInfo as fastjson JSON in
        // "params".
        pairs.add(new cn.callalin.android.core.d.d("detectionOrderId", orderId + ""));
        pairs.add(new cn.callalin.android.core.d.d("params", JSON.toJSONString(carInfo)));
        return httpPost("/api/open/c-user-car/generate-user-car-info.htm", pairs)
                .getData().getBoolean("value");
    }
}
