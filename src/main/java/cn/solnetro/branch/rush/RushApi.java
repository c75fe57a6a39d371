package cn.solnetro.branch.rush;

import cn.callalin.android.core.api.exception.ApiException;
import cn.callalin.android.core.api.exception.HttpException;
import cn.callalin.android.core.api.exception.InternalException;
import cn.callalin.android.core.data.params.NameValuePair;
import cn.callalin.android.core.location.LocationInfo;
import cn.callalin.android.core.location.LocationUtils;
import cn.callalin.android.core.utils.PreferenceUtils;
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
        List<NameValuePair> pairs = new ArrayList<>();
        pairs.add(new NameValuePair("params", locations));
        // locations must already be JSON text; it travels as the single "params" field.
        return httpPost("/api/open/c-detection-order/upload-location.htm", pairs).getData().getBoolean("value");
    }

    /**
     * 监听抢单状态
     */
    public Boolean listenOrderStatus(String status) throws ApiException, HttpException, InternalException {
        List<NameValuePair> pairs = new ArrayList<>();
        pairs.add(new NameValuePair("status", status));
        return httpPost("/api/open/broker/listen-order-status.htm", pairs).getData().getBoolean("value");
    }

    /**
     * 抢单视图接口
     */
    public RushOrderBean getGrabView(String id) throws InternalException {
        LocationInfo location = LocationUtils.getLocation(3000L);
        String url = "/api/open/c-detection-order/grab-view.htm?id=" + id;
        // Without a fix, zero coordinates are sent instead.
        if (location == null) {
            url += "&latitude=0&longitude=0";
        } else {
            // The value of c() goes out as latitude and b() as longitude, the same pairing the
            // other calls here use.
            url += "&latitude=" + location.getLatitude() + "&longitude=" + location.getLongitude();
        }
        return httpGet(url).getData(RushOrderBean.class);
    }

    public RankBean getRankList() throws InternalException {
        return httpGet("/api/open/rank/get-rank-list.htm").getData(RankBean.class);
    }

    public Boolean grabOrder(String orderId) throws ApiException, HttpException, InternalException {
        List<NameValuePair> pairs = new ArrayList<>();
        // grabOrder, beginService and finishService all send _longitude and _latitude as empty
        // strings. Only beginService adds filled longitude and latitude fields.
        pairs.add(new NameValuePair("_longitude", ""));
        pairs.add(new NameValuePair("_latitude", ""));
        pairs.add(new NameValuePair("id", orderId));
        return httpPost("/api/open/c-detection-order/grab-order.htm", pairs).getData().getBoolean("value");
    }

    /**
     * 订单详情接口
     */
    public RushOrderDetail getOrderDetail(String orderId) throws InternalException {
        LocationInfo location = LocationUtils.getLocation(3000L);
        // Without a fix the distance is reckoned from 0,0, as getGrabView does.
        final double latitude = location == null ? 0 : location.getLatitude();
        final double longitude = location == null ? 0 : location.getLongitude();
        PreferenceUtils.putString("HMQ", "Address", location == null ? "" : location.getAddress());
        PreferenceUtils.putString("HMQ", "latitude", String.valueOf(latitude));
        PreferenceUtils.putString("HMQ", "longitude", String.valueOf(longitude));
        return httpGet("/api/open/c-detection-order/view.htm?id=" + orderId + "&latitude=" + latitude
                + "&longitude=" + longitude).getData(RushOrderDetail.class);
    }

    /**
     * 开始服务
     */
    public Boolean beginService(String orderId) throws ApiException, HttpException, InternalException {
        List<NameValuePair> pairs = new ArrayList<>();
        LocationInfo location = LocationUtils.getLocation(3000L);
        pairs.add(new NameValuePair("_longitude", ""));
        pairs.add(new NameValuePair("_latitude", ""));
        pairs.add(new NameValuePair("longitude", String.valueOf(location == null ? 0 : location.getLongitude())));
        pairs.add(new NameValuePair("latitude", String.valueOf(location == null ? 0 : location.getLatitude())));
        pairs.add(new NameValuePair("id", orderId));
        return httpPost("/api/open/c-detection-order/begin-service.htm", pairs)
                .getData().getBoolean("value");
    }

    /**
     * 创建检测报告
     */
    public Boolean createReport(String params) throws ApiException, HttpException, InternalException {
        List<NameValuePair> pairs = new ArrayList<>();
        pairs.add(new NameValuePair("params", params));
        return httpPost("/api/open/c-detection-report/create.htm", pairs).getData().getBoolean("value");
    }

    /**
     * 创建预检报告
     */
    public Long createPrepareReport(String params) throws ApiException, HttpException, InternalException {
        List<NameValuePair> pairs = new ArrayList<>();
        pairs.add(new NameValuePair("params", params));
        // Reads "value" as a Long, where createReport reads a Boolean.
        return httpPost("/api/open/c-detection-report/create-prepare-detection-report.htm", pairs)
                .getData().getLong("value");
    }

    /**
     * 完成服务
     */
    public Boolean finishService(String orderId) throws ApiException, HttpException, InternalException {
        List<NameValuePair> pairs = new ArrayList<>();
        pairs.add(new NameValuePair("id", orderId));
        pairs.add(new NameValuePair("_longitude", ""));
        pairs.add(new NameValuePair("_latitude", ""));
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
        LocationInfo location = LocationUtils.getLocation(3000L);
        // accountId is sent as the tab parameter. This always requests the first page of 20.
        return httpGetDataList("/api/open/c-detection-order/grab-order-list.htm?page=1&limit=20&tab="
                + accountId + "&latitude=" + (location == null ? 0 : location.getLatitude()) + "&longitude=" + (location == null ? 0 : location.getLongitude()), RushOrderItemBean.class);
    }

    public List<RushOrderItemBean> listPendingOrders() {
        LocationInfo location = LocationUtils.getLocation(3000L);
        return httpGetDataList("/api/open/c-detection-order/pending-order-list.htm?longitude="
                + (location == null ? 0 : location.getLongitude()) + "&latitude=" + (location == null ? 0 : location.getLatitude()), RushOrderItemBean.class);
    }

    public List<RushOrderItemBean> listOrders(int limit, int showStatus) {
        LocationInfo location = LocationUtils.getLocation(3000L);
        // The limit argument fills the page parameter, and the page size is fixed at 10. For
        // example, listOrders(2, 30) requests page=2&limit=10&tab=30.
        return httpGet(String.format("/api/open/c-detection-order/list.htm?page=%s&limit=10&tab=%s&longitude=%s&latitude=%s", limit, showStatus, location == null ? 0 : location.getLongitude(), location == null ? 0 : location.getLatitude())).getDataArray(RushOrderItemBean.class);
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
        List<NameValuePair> pairs = new ArrayList<>();
        pairs.add(new NameValuePair("bestPath", bestPath));
        // userId goes out under the name brokerId.
        pairs.add(new NameValuePair("brokerId", String.valueOf(userId)));
        pairs.add(new NameValuePair("orderId", orderId));
        return httpPost("/api/open/surveyorRegister/face-check.htm", pairs).getData().getBoolean("value");
    }

    /**
     * 刷新车辆信息接口
     */
    public Boolean generateUserCarInfo(TestReportCarInfo carInfo, long orderId) throws ApiException,
            HttpException, InternalException {
        List<NameValuePair> pairs = new ArrayList<>();
        // orderId is sent as decimal text (42 becomes "42"), and carInfo as fastjson JSON in
        // "params".
        pairs.add(new NameValuePair("detectionOrderId", orderId + ""));
        pairs.add(new NameValuePair("params", JSON.toJSONString(carInfo)));
        return httpPost("/api/open/c-user-car/generate-user-car-info.htm", pairs)
                .getData().getBoolean("value");
    }
}
