/*
 * Shows one order to the broker: once the order detail loads, it fills the customer, car and
 * order-type views and plans a walking route on a Baidu map from the stored device position to the
 * order address. onCreate only posts OrderDetailTask. Its success calls showOrderDetail, which
 * binds views, sets up the map and RoutePlanSearch, and calls planRoute, whose result comes back
 * through onGetWalkingRouteResult. The route search, map view and geocoder are released in
 * onDestroy, and the Umeng analytics SDK is told about each resume and pause.
 */
package cn.solnetro.branch.rush.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.callalin.android.core.api.async.WeakTask;
import cn.callalin.android.core.api.exception.InternalException;
import cn.callalin.android.core.ui.DialogUtils;
import cn.callalin.android.core.utils.DateUtils;
import cn.callalin.android.core.utils.PreferenceUtils;
import cn.callalin.android.image.view.CallalinCircleImageView;
import cn.solnetro.base.CoordinateConverter;
import cn.solnetro.branch.R;
import cn.solnetro.branch.util.JsonUtil;
import cn.solnetro.branch.rush.OverlayManager;
import cn.solnetro.branch.rush.RushApi;
import cn.solnetro.branch.rush.BDdemo.WalkingRouteOverlay;
import cn.solnetro.branch.rush.bean.RushOrderDetail;
import cn.solnetro.branch.rush.guard.NaviHelper;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.RouteLine;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.route.BikingRouteResult;
import com.baidu.mapapi.search.route.DrivingRouteResult;
import com.baidu.mapapi.search.route.IndoorRouteResult;
import com.baidu.mapapi.search.route.MassTransitRouteResult;
import com.baidu.mapapi.search.route.OnGetRoutePlanResultListener;
import com.baidu.mapapi.search.route.PlanNode;
import com.baidu.mapapi.search.route.RoutePlanSearch;
import com.baidu.mapapi.search.route.TransitRouteResult;
import com.baidu.mapapi.search.route.WalkingRoutePlanOption;
import com.baidu.mapapi.search.route.WalkingRouteResult;
import com.umeng.analytics.MobclickAgent;

public class NavigationActivity extends cn.callalin.android.ui.framework.activity.BaseTitleActivity implements View.OnClickListener,
        OnGetRoutePlanResultListener {

    private static String naviAppKey = "thirdapp.navi.example.branch";
    private static String brokerKey = "broker";

    private TextView orderContentView;
    private TextView addressView;
    private LinearLayout naviButton;

    private CallalinCircleImageView avatarView;
    private TextView userNameView;
    private TextView plateView;
    private TextView carTypeView;
    private TextView orderTypeView;
    private TextView orderStatusView;
    private LinearLayout sendMessageButton;
    private LinearLayout callPhoneButton;
    private LinearLayout callPeopleButton;
    /**
     * Taken from mapView in showOrderDetail, so it stays null until the order detail loads.
     */
    private BaiduMap baiduMap;
    private ImageView bicycleIcon;
    private ImageView busIcon;
    private ImageView driveIcon;
    private TextView arrayView;
    /**
     * The overlay currently drawn; it is replaced each time a walking route is drawn.
     */
    private OverlayManager activeOverlay;
    private RouteLine selectedRoute = null;

    private boolean routePending;
    private Context appContext;
    private GeoCoder geoCoder;
    private String orderId;
    private String startAddress;
    private String endAddress;
    /**
     * Reset to -1 each time a successful walking result arrives.
     */
    private int selectedIndex = -1;
    private int travelMode = 3;

    private MapView mapView;
    private PlanNode fromNode;
    private PlanNode toNode;

    private boolean mapReady = false;
    /**
     * Nothing in this class sets it to true, so both overlay icon getters return null.
     */
    private boolean iconEnabled = false;
    private WalkingRouteResult walkingResult = null;

    /**
     * 路径搜索相关
     */
    private RoutePlanSearch routeSearch;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout localFrameLayout = (FrameLayout) findViewById(R.id.ui_framework__fragment_container);
        View localView = View.inflate(this, R.layout.activity_navigation, null);
        localFrameLayout.addView(localView);
        getTitleShadow().setVisibility(View.GONE);
        appContext = this;
        // The geocoder is created here, but the route search and map are only set up in
        // showOrderDetail, which is why onDestroy checks each one for null.
        geoCoder = GeoCoder.newInstance();
        // The order id comes from the "id" intent extra; this local is only handed to the task,
        // and the field of the same name is filled later from the loaded detail.
        String orderId = getIntent().getStringExtra("id");
        cn.callalin.android.core.api.async.AsyncExecutor.execute(new OrderDetailTask(this, orderId));
    }

    /**
     * Runs only after the detail loads, so every view lookup and listener binding happens here
     * rather than in onCreate.
     */
    private void showOrderDetail(RushOrderDetail detail) {

        orderContentView = (TextView) findViewById(R.id.tv_content);
        addressView = (TextView) findViewById(R.id.tv_address);
        userNameView = (TextView) findViewById(R.id.tv_user_name);
        plateView = (TextView) findViewById(R.id.tv_plate);
        carTypeView = (TextView) findViewById(R.id.tv_car_type);
        orderTypeView = (TextView) findViewById(R.id.tv_order_type);
        orderStatusView = (TextView) findViewById(R.id.tv_order_status);
        naviButton = (LinearLayout) findViewById(R.id.ll_navigation);
        sendMessageButton = (LinearLayout) findViewById(R.id.ll_send_message);
        callPhoneButton = (LinearLayout) findViewById(R.id.ll_call_phone);
        callPeopleButton = (LinearLayout) findViewById(R.id.ll_call_people);
        avatarView = (CallalinCircleImageView) findViewById(R.id.im_photo);

        naviButton.setOnClickListener(this);
        bicycleIcon = (ImageView) findViewById(R.id.iv_bicycle);
        busIcon = (ImageView) findViewById(R.id.iv_bus);
        driveIcon = (ImageView) findViewById(R.id.iv_drive);
        bicycleIcon.setOnClickListener(this);
        busIcon.setOnClickListener(this);
        driveIcon.setOnClickListener(this);
        arrayView = (TextView) findViewById(R.id.tv_array);
        arrayView.setOnClickListener(this);
        sendMessageButton.setOnClickListener(this);
        mapView = (MapView) findViewById(R.id.map_view);
        this.baiduMap = mapView.getMap();

        // 设置手势控制
        this.baiduMap.getUiSettings().setRotateGesturesEnabled(false);  // 设置不允许转动
        mapView.showZoomControls(false);

        // Zoom level 16 applies until a route is drawn; zoomToFit then changes it.
        MapStatusUpdate mapStatusUpdate = MapStatusUpdateFactory.zoomTo(16.0f);
        baiduMap.setMapStatus(mapStatusUpdate);

        // The route search must exist before planRoute runs below, and this activity receives its
        // results.
        routeSearch = RoutePlanSearch.newInstance();
        routeSearch.setOnGetRoutePlanResultListener(this);
        orderId = String.valueOf(detail.getDetectionOrder().getId());

        // The end address must be stored before planRoute, which reads it for the destination
        // node.
        setEndAddress(detail.getDetectionOrder().getAddress());
        // The route starts at the device position getOrderDetail stored with this order.
        setStartAddress(PreferenceUtils.getString("HMQ", "Address", ""));
        // 搜索路径
        planRoute(detail.getDetectionOrder().getCityName());

        //细节组件
        String disance = "";

        // An appointment time turns the line into a formatted date with a suffix; otherwise it
        // shows the distance the server sent, after a prefix. Example: no appointment and a
        // distance of "2km" gives the prefix followed by 2km.
        if (detail.getDetectionOrder().getAppointTime() != null) {
            disance = DateUtils.formatYearMonthDay(detail.getDetectionOrder().getAppointTime().longValue()) + "诊断,";
        } else {
            disance = "距您" + detail.getDistance();
        }

        orderContentView.setText(disance);
        addressView.setText(detail.getDetectionOrder().getAddress());
        userNameView.setText(detail.getUser().getName());

        // Without a car record both lines show placeholder text; otherwise the car line joins
        // brand, series and model with "|".
        if (detail.getUserCar() == null) {
            carTypeView.setText("车型:暂时保密");
            plateView.setText("车牌:暂时保密");
        } else {
            plateView.setText(detail.getUserCar().getCarNo());
            carTypeView.setText(detail.getUserCar().getBrandName() + "|" + detail.getUserCar().getSeriesName() + "|" + detail.getUserCar().getModelName());
        }

        Drawable background = getBaseContext().getResources().getDrawable(R.drawable.dh__shape_orinage);

        // Only orders whose type is exactly "预约单" get the orange background and short label;
        // others keep the layout's defaults.
        if (detail.getDetectionOrder().getOrderType().equals("预约单")) {
            orderTypeView.setBackground(background);
            orderTypeView.setText("预约");
        }

        avatarView.loadFromUrl(detail.getUser().getAvatar(), R.mipmap.dh__ic_dingdan_zhanweitu);

    }

    @Override
    protected String getPageTitle() {
        return "等待服务";
    }


    /**
     * A null result only shows a toast and returns. Any other error also shows the toast, and an
     * ambiguous-address error then adds a dialog and logs the suggested addresses as JSON. Nothing
     * is drawn unless the error is NO_ERROR. Example: an AMBIGUOUS_ROURE_ADDR result gives a
     * toast, then the dialog, and leaves the map unchanged.
     */
    @Override
    public void onGetWalkingRouteResult(WalkingRouteResult walkingRouteResult) {

        if (walkingRouteResult == null || walkingRouteResult.error != SearchResult.ERRORNO.NO_ERROR) {
            DialogUtils.postToast(this, "抱歉,未找到结果");
            if (walkingRouteResult == null) {
                return;
            }
        }

        if (walkingRouteResult.error == SearchResult.ERRORNO.AMBIGUOUS_ROURE_ADDR) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("提示");
            builder.setMessage("检索地址有歧义，请重新设置。\n可通过getSuggestAddrInfo()接口获得建议查询信息");
            Log.e("RushNav", JsonUtil.toJson(walkingRouteResult.getSuggestAddrInfo()));
            builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    dialogInterface.dismiss();
                }
            });
            builder.create().show();
        }

        if (walkingRouteResult.error == SearchResult.ERRORNO.NO_ERROR) {
            selectedIndex = -1;


            // The first route line is drawn. Zero lines are only logged, and the
            // map is left as it is.
            if (walkingRouteResult.getRouteLines().size() >= 1) {

                selectedRoute = walkingRouteResult.getRouteLines().get(0);
                RouteMarkerOverlay overlay = new RouteMarkerOverlay(baiduMap);
                // The new overlay also becomes the map's marker click listener, replacing any
                // earlier one.
                baiduMap.setOnMarkerClickListener(overlay);
                activeOverlay = overlay;
                overlay.setData(walkingRouteResult.getRouteLines().get(0));
                overlay.show();
                overlay.zoomToFit();
            } else {
                Log.d("route result", "结果数=0");
            }

        }
    }


    /**
     * Only walking searches are issued, so the other route callbacks have nothing to handle.
     */
    @Override
    public void onGetTransitRouteResult(TransitRouteResult transitRouteResult) {

    }

    @Override
    public void onGetMassTransitRouteResult(MassTransitRouteResult massTransitRouteResult) {

    }

    @Override
    public void onGetDrivingRouteResult(DrivingRouteResult drivingRouteResult) {

    }

    @Override
    public void onGetIndoorRouteResult(IndoorRouteResult indoorRouteResult) {

    }

    @Override
    public void onGetBikingRouteResult(BikingRouteResult bikingRouteResult) {

    }

    /**
     * Releases the route search, map view and geocoder before the base class tears down; the first
     * two exist only if the order detail loaded.
     */
    @Override
    protected void onDestroy() {

        if (routeSearch != null) {
            routeSearch.destroy();
        }

        if (mapView != null) {
            mapView.onDestroy();
        }

        if (geoCoder != null) {
            geoCoder.destroy();
        }

        super.onDestroy();
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ll_navigation:
                if (NaviHelper.isBaiduMapInstalled()) {
                }
                break;

            // Sending a message only shows a toast telling the user to phone the car owner.
            case R.id.ll_send_message:
                DialogUtils.postToast(this, "功能开发中,您可以电话联系车主");
                break;

            case R.id.tv_array:
                Log.e("RushNav", "array");
                break;
        }

    }


    /**
     * Loads one order's detail by id and hands it to showOrderDetail after logging it as JSON. A
     * failure only shows a fixed toast, so the screen keeps its empty views.
     */
    private static final class OrderDetailTask extends WeakTask {

        private String orderId;

        public OrderDetailTask(NavigationActivity activity, String orderId) {
            super(activity);
            this.orderId = orderId;
        }


        @Override
        public Object call() throws InternalException {
            return loadDetail();
        }

        public RushOrderDetail loadDetail() throws InternalException {
            RushApi rushApi = new RushApi();
            return rushApi.getOrderDetail(orderId);
        }

        @Override
        public void onSuccess(Object data) {
            applyDetail((RushOrderDetail) data);
        }

        public void applyDetail(RushOrderDetail detail) {
            Log.e("RushNav", "detail:" + JsonUtil.toJson(detail));
            NavigationActivity activity = (NavigationActivity) getTarget();
            activity.showOrderDetail(detail);
        }

        @Override
        public void onError(Exception e) {
            super.onError(e);

            com.sawa.module.toast.ToastHelper.showToast((Context) getTarget(), "获取诊断单信息失败:网络连接失败");
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Paired with MobclickAgent.onPause in onPause so the Umeng SDK can track this page's
        // sessions.
        MobclickAgent.onResume(this);
        routePending = false;
    }

    private void setStartAddress(String startAddress) {
        this.startAddress = startAddress;
    }

    private void setEndAddress(String endAddress) {
        this.endAddress = endAddress;
    }

    /**
     * Walking-route overlay that only overrides the start and end marker icons, both controlled by
     * iconEnabled.
     */
    private class RouteMarkerOverlay extends WalkingRouteOverlay {
        public RouteMarkerOverlay(BaiduMap markerManager) {
            super(markerManager);
        }

        @Override
        public BitmapDescriptor getStartIcon() {
            return iconEnabled ? BitmapDescriptorFactory.fromResource(R.mipmap.ic_launcher) : null;
        }

        @Override
        public BitmapDescriptor getEndIcon() {
            return iconEnabled ? BitmapDescriptorFactory.fromResource(R.mipmap.ic_launcher) : null;
        }
    }

    //步行路径规划
    private void planRoute(String cityName) {
        // Must run after setEndAddress and after routeSearch is created, and it issues one walking
        // search whose result arrives in onGetWalkingRouteResult. Missing coordinates default to
        // "0", so an empty store gives 0.0 for both before conversion. A non-numeric stored value
        // makes Double.valueOf throw NumberFormatException.
        Log.e("RushNav", "startAddress:" + startAddress);
        Log.e("RushNav", "endAddress:" + endAddress);
        Log.e("RushNav", "city:" + cityName);
        // The start is the stored device position in the map's coordinates; the end is looked up
        // by its address in the order's city.
        CoordinateConverter.Coordinate start = CoordinateConverter.convert(
                Double.valueOf(PreferenceUtils.getString("HMQ", "longitude", "0")),
                Double.valueOf(PreferenceUtils.getString("HMQ", "latitude", "0")));
        // convert takes longitude first, while LatLng takes latitude first, so the converted
        // fields are passed in that order.
        fromNode = PlanNode.withLocation(new LatLng(start.latitude, start.longitude));
        // The destination is a place name within the order's city, so the route service resolves
        // the address text; an unclear address ends in the ambiguous-address dialog.
        toNode = PlanNode.withCityNameAndPlaceName(cityName, endAddress);

        routeSearch.walkingSearch((new WalkingRoutePlanOption()).from(fromNode).to(toNode));
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
}
