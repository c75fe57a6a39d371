/*
 * Shows a map screen for one service order: it loads the order by the intent's "id" extra, fills
 * the order card, plans a biking route from the stored device location to the order's location,
 * and lets the user switch to driving or transit routes, step through route instructions, call the
 * customer, or hand off to external navigation. Route searches reply through the
 * OnGetRoutePlanResultListener callbacks, which store the result, pick a route line or ask the
 * user for one, and draw it with one of the inner drawer overlays. The fields selectedRouteLine,
 * selectedMassTransitLine, stepIndex, currentOverlay and useCustomIcon are shared between those
 * callbacks, nodeClick and changeRouteIcon. Network work runs in WeakTask subclasses on
 * AsyncExecutor, and tapping arrive chains them: an identity check, then either marking the order
 * as arrived, or a camera permission check, a liveness capture returned to onActivityResult, an
 * image upload, a face verification and finally the arrive call.
 */
package cn.solnetro.branch.rush.activity;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.callalin.android.core.api.ImageUploadResult;
import cn.callalin.android.core.api.async.AsyncExecutor;
import cn.callalin.android.core.api.async.WeakTask;
import cn.callalin.android.core.api.exception.ApiException;
import cn.callalin.android.core.api.exception.HttpException;
import cn.callalin.android.core.api.exception.InternalException;
import cn.callalin.android.core.config.AppConfig;
import cn.callalin.android.core.ui.DialogUtils;
import cn.callalin.android.core.utils.DateUtils;
import cn.callalin.android.core.utils.PreferenceUtils;
import cn.callalin.android.image.view.CallalinCircleImageView;
import cn.callalin.android.ui.framework.activity.BaseTitleActivity;
import cn.solnetro.branch.R;
import cn.solnetro.branch.common.ClickTracker;
import cn.solnetro.branch.dialog.DialogHelper;
import cn.solnetro.branch.login.bean.JavaLoginInfo;
import cn.solnetro.branch.rush.BDdemo.BikingRouteOverlay;
import cn.solnetro.branch.rush.BDdemo.DrivingRouteOverlay;
import cn.solnetro.branch.rush.BDdemo.MassTransitRouteOverlay;
import cn.solnetro.branch.rush.BDdemo.RouteLineAdapter;
import cn.solnetro.branch.rush.BDdemo.TransitRouteOverlay;
import cn.solnetro.branch.rush.BDdemo.WalkingRouteOverlay;
import cn.solnetro.branch.rush.OverlayManager;
import cn.solnetro.branch.rush.RushApi;
import cn.solnetro.branch.rush.bean.RushOrderDetail;
import cn.solnetro.branch.rush.guard.FaceImageUploadTask;
import cn.solnetro.branch.rush.guard.NaviHelper;

import com.alibaba.fastjson.JSON;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapPoi;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.RouteLine;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.route.BikingRouteLine;
import com.baidu.mapapi.search.route.BikingRoutePlanOption;
import com.baidu.mapapi.search.route.BikingRouteResult;
import com.baidu.mapapi.search.route.DrivingRouteLine;
import com.baidu.mapapi.search.route.DrivingRoutePlanOption;
import com.baidu.mapapi.search.route.DrivingRouteResult;
import com.baidu.mapapi.search.route.IndoorRouteResult;
import com.baidu.mapapi.search.route.MassTransitRouteLine;
import com.baidu.mapapi.search.route.MassTransitRouteResult;
import com.baidu.mapapi.search.route.OnGetRoutePlanResultListener;
import com.baidu.mapapi.search.route.PlanNode;
import com.baidu.mapapi.search.route.RoutePlanSearch;
import com.baidu.mapapi.search.route.TransitRouteLine;
import com.baidu.mapapi.search.route.TransitRoutePlanOption;
import com.baidu.mapapi.search.route.TransitRouteResult;
import com.baidu.mapapi.search.route.WalkingRouteLine;
import com.baidu.mapapi.search.route.WalkingRouteResult;
import com.megvii.livenesslib.LivenessActivity;
import com.sawa.module.toast.ToastHelper;

import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the map click listener so a map tap can hide the step popup, and the route plan
 * listener so routeSearch can deliver its results to this activity.
 */
public class RoutePlanActivity extends BaseTitleActivity implements BaiduMap.OnMapClickListener, OnGetRoutePlanResultListener {
    /**
     * Passed to NaviHelper.buildBaiduMapUri when the installed map app is launched.
     */
    private static String naviAppId = "YOUR_NAVI_APP_ID";
    /**
     * Passed to NaviHelper.buildWebMapUri when the web fallback is opened.
     */
    private static String naviSourceName = "broker";


    /**
     * Route endpoints set in bindOrderDetail; every later search in searchButtonProcess reuses
     * them, so they have to be set first, which happens once the order detail has arrived.
     */
    private PlanNode startNode;
    private PlanNode endNode;
    /**
     * Set from the order in bindOrderDetail; the navigation handlers read the order's coordinates
     * directly instead of these fields.
     */
    private double endLatitude;
    private double endLongitude;


    /**
     * Set in bindOrderDetail from the intent's id extra; SubmitVerificationTask reads it through
     * the activity when it runs.
     */
    private String orderId;
    private TextView orderTypeView;
    private TextView arriveButton;
    private TextView rushOrderButton;

    /**
     * Set by startBaiduNavi to whether the external map app was started, and cleared on every
     * resume.
     */
    private boolean naviLaunched;

    /**
     * Index of the step shown by nodeClick; -1 means no step has been shown yet, so the first next
     * tap moves to step 0. Every successful route result resets it.
     */
    int stepIndex = -1;

    /**
     * Route line whose steps nodeClick walks for driving, transit, walking and biking; mass
     * transit lines go into selectedMassTransitLine instead.
     */
    RouteLine selectedRouteLine = null;
    MassTransitRouteLine selectedMassTransitLine = null;
    /**
     * Last overlay drawn, kept so changeRouteIcon can clear and redraw it with the other icon set.
     */
    OverlayManager currentOverlay = null;
    /**
     * Read by each drawer's getStartIcon and getEndIcon when the overlay is drawn; changeRouteIcon
     * flips it and redraws.
     */
    boolean useCustomIcon = false;

    /**
     * Popup built by nodeClick for the current step; a map tap hides it through onMapClick.
     */
    private TextView infoWindowView = null;
    MapView mapView = null;
    BaiduMap baiduMap = null;
    RoutePlanSearch routeSearch = null;

    /**
     * Results are kept in fields because the picker dialog's selection listener reads them when a
     * line is tapped, after the result callback has returned.
     */
    WalkingRouteResult walkingRouteResult = null;
    BikingRouteResult bikingRouteResult = null;
    TransitRouteResult transitRouteResult = null;
    DrivingRouteResult drivingRouteResult = null;
    MassTransitRouteResult massTransitRouteResult = null;
    /**
     * Which search was last started: 1 driving, 2 transit, 4 biking. nodeClick treats 0 and -1 as
     * the mass transit case and every other value as a plain route line.
     */
    int searchMode = -1;

    String defaultStartName = "西二旗地铁站";
    String defaultEndName = "百度科技园";
    /**
     * Replaced by the order's city in bindOrderDetail and passed to transit searches, the only
     * search here that takes a city.
     */
    String cityName = "北京";

    /**
     * True while a route picker dialog is open, so a second result does not stack another dialog;
     * cleared both on dismiss and when an item is picked.
     */
    boolean routeDialogShowing = false;
    /**
     * Lets the anonymous listeners pass the activity to tasks and toasts without qualifying this.
     */
    private RoutePlanActivity selfActivity = this;


    /**
     * Starts the order detail load before creating routeSearch; bindOrderDetail calls
     * routeSearch.bikingSearch, so the search object must exist by the time the loaded detail is
     * delivered.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The base activity provides the container, and this screen's layout is added into it, so
        // the views found below come from activity_navigation.
        FrameLayout containerLayout = (FrameLayout) findViewById(R.id.ui_framework__fragment_container);
        View navigationView = View.inflate(this, R.layout.activity_navigation, null);
        containerLayout.addView(navigationView);
        getTitleShadow().setVisibility(View.GONE);

        mapView = (MapView) findViewById(R.id.map_view);
        baiduMap = mapView.getMap();
        loadOrderDetail();
        // Map taps go to onMapClick, which closes the step popup.
        baiduMap.setOnMapClickListener(this);

        // Results of every route search started on this object arrive in the on...RouteResult
        // callbacks below.
        routeSearch = RoutePlanSearch.newInstance();
        routeSearch.setOnGetRoutePlanResultListener(this);

    }

    @Override
    protected String getPageTitle() {
        return "等待服务";
    }

    /**
     * The task fetches the detail and hands it to bindOrderDetail, or shows a network failure
     * toast when the request fails.
     */
    private void loadOrderDetail() {
        AsyncExecutor.execute(new LoadOrderDetailTask(this, getIntent().getStringExtra("id")));
    }

    /**
     * Fills the order card, sets the route endpoints, starts the first biking search and installs
     * all action button listeners; since the listeners are installed only here, none of these
     * buttons react before the detail has loaded.
     */
    private void bindOrderDetail(final RushOrderDetail detail) {
        cityName = detail.getDetectionOrder().getCityName();
        endLatitude = detail.getDetectionOrder().getLatitude();
        endLongitude = detail.getDetectionOrder().getLongitude();
        Log.e("GYK", "detail:" + JSON.toJSONString(detail));
        String text = "";
        // With an appointment time, the formatted date comes before the distance; without one,
        // only the distance is shown.
        if (detail.getDetectionOrder().getAppointTime() != null) {
            text = DateUtils.formatYearMonthDay(detail.getDetectionOrder().getAppointTime()) + "诊断,距您" + detail.getDistance();
        } else {
            text = "距您" + detail.getDistance();
        }
        ((TextView) findViewById(R.id.tv_content)).setText(text);
        ((TextView) findViewById(R.id.tv_address)).setText(detail.getDetectionOrder().getAddress());
        ((TextView) findViewById(R.id.tv_user_name)).setText(detail.getUser().getName());
        orderTypeView = (TextView) findViewById(R.id.tv_order_type);
        Drawable drawable = getBaseContext().getResources().getDrawable(R.drawable.dh__shape_orinage);
        // Only orders whose type equals the appointment label get the orange background and short
        // label; other orders keep the layout's style.
        if (detail.getDetectionOrder().getOrderType().equals("预约单")) {
            orderTypeView.setBackground(drawable);
            orderTypeView.setText("预约");
        }

        CallalinCircleImageView avatarImage = (CallalinCircleImageView) findViewById(R.id.im_photo);
        avatarImage.loadFromUrl(detail.getUser().getAvatar(), R.mipmap.dh__ic_dingdan_zhanweitu);
        // The device location is read from preferences as strings, where RushApi.getOrderDetail
        // stored them. The navigation handlers below pass on these raw values, not the converted
        // ones.
        final double longitude = Double.valueOf(PreferenceUtils.getString("HMQ", "longitude", "0"));
        // A missing preference gives the default "0", which parses to 0.0; a stored value that is
        // not a number makes Double.valueOf throw.
        final double latitude = Double.valueOf(PreferenceUtils.getString("HMQ", "latitude", "0"));

        // converts the stored location into the map's coordinate system
        double x = longitude;
        double y = latitude;
        // Shifts the radius and angle by tiny sine and cosine terms, then adds fixed offsets. With
        // the default 0 and 0: z is 0, theta is 0.000003, so lng becomes 0.0065 and lat 0.006.
        double z = Math.sqrt(x * x + y * y) + 0.00002 * Math.sin(y * Math.PI * 3000.0 / 180.0);
        double theta = Math.atan2(y, x) + 0.000003 * Math.cos(x * Math.PI * 3000.0 / 180.0);
        double lng = z * Math.cos(theta) + 0.0065;
        double lat = z * Math.sin(theta) + 0.006;
        // The start node uses the converted point, while the end node uses the order's coordinates
        // as received.
        startNode = PlanNode.withLocation(new LatLng(lat, lng));
        endNode = PlanNode.withLocation(new LatLng(detail.getDetectionOrder().getLatitude(), detail.getDetectionOrder().getLongitude()));
        // The screen opens with a biking route; searchMode 4 makes nodeClick walk
        // selectedRouteLine.
        routeSearch.bikingSearch(new BikingRoutePlanOption().from(startNode).to(endNode));
        searchMode = 4;


        findViewById(R.id.ll_send_message).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only shows a toast and records the click event.
                DialogUtils.postToast(selfActivity, "功能正在开发,请电话联系");
                ClickTracker.onEvent(RoutePlanActivity.this, "ClickSendMessage", "点击发信息", 1);
            }
        });
        findViewById(R.id.ll_call_phone).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ClickTracker.onEvent(RoutePlanActivity.this, "ClickPhone", "点击打电话", 1);

                // The number comes from the captured order detail; dialPhone asks for confirmation
                // before calling.
                dialPhone(detail.getUser().getPhone());
            }
        });
        findViewById(R.id.ll_call_people).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ClickTracker.onEvent(RoutePlanActivity.this, "ClickService", "点击联系客服", 1);

                // Uses the same confirm-then-call path as the customer number.
                dialPhone("400-000-0000");
            }
        });


        // The same id backs orderId, the arrive flow and the grab flow.
        final String id = getIntent().getStringExtra("id");
        orderId = id;
        arriveButton = (TextView) findViewById(R.id.tv_array);
        rushOrderButton = (TextView) findViewById(R.id.tv_rush_order);

        findViewById(R.id.tv_array).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ClickTracker.onEvent(RoutePlanActivity.this, "ClickArrive", "点击到达服务地点", 1);
                // Starts the arrive chain with the identity check; see CheckIdentityTask for the
                // two branches.
                AsyncExecutor.execute(new CheckIdentityTask(selfActivity, id));
            }
        });

        // Passes the raw preference coordinates as the start, not the converted point, and prefers
        // the installed map app over the web page.
        findViewById(R.id.ll_navigation).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (NaviHelper.isBaiduMapInstalled()) {
                    startBaiduNavi(latitude, longitude, "起点", detail.getDetectionOrder().getLatitude(), detail.getDetectionOrder().getLongitude(), "终点", detail.getDetectionOrder().getCityName());
                } else {
                    openWebNavi(latitude, longitude, "起点", detail.getDetectionOrder().getLatitude(), detail.getDetectionOrder().getLongitude(), "终点", detail.getDetectionOrder().getCityName());
                }
            }
        });

        // A nonzero tag, set through startRoutePlanWithTag, swaps the arrive button for the grab
        // button; GrabOrderTask swaps them back once the grab call returns without error.
        if (getIntent().getIntExtra("tag", 0) != 0) {
            arriveButton.setVisibility(View.GONE);
            rushOrderButton.setVisibility(View.VISIBLE);

            rushOrderButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Uses the id captured when this listener was installed.
                    AsyncExecutor.execute(new GrabOrderTask(selfActivity, id));
                }
            });
        }
    }

    /**
     * Click handler that takes the tapped view: clears the selection and the map, then starts the
     * search matching the view id; any other id only clears. The result arrives later in the
     * matching callback.
     */
    public void searchButtonProcess(View v) {
        // Clearing the selection first makes nodeClick do nothing until the new result supplies a
        // line.
        selectedRouteLine = null;
        baiduMap.clear();
        if (v.getId() == R.id.iv_drive) {
            routeSearch.drivingSearch(new DrivingRoutePlanOption().from(startNode).to(endNode));
            searchMode = 1;
        } else if (v.getId() == R.id.iv_bus) {
            // Transit is the only mode here that passes the city, taken from the order in
            // bindOrderDetail.
            routeSearch.transitSearch(new TransitRoutePlanOption().from(startNode).city(cityName).to(endNode));
            searchMode = 2;
        } else if (v.getId() == R.id.iv_bicycle) {
            routeSearch.bikingSearch(new BikingRoutePlanOption().from(startNode).to(endNode));
            searchMode = 4;
        }
    }

    /**
     * Moves stepIndex one step for the next or pre view, centres the map on that step and shows
     * its instruction in a popup. It returns without change when nothing is selected, at either
     * end of the step list, or when the step yields no location or text.
     */
    public void nodeClick(View v) {
        LatLng nodeLocation = null;
        String nodeTitle = null;
        // searchMode 0 and -1 are checked against the mass transit line, every other mode against
        // selectedRouteLine.
        if (searchMode == 0 || searchMode == -1) {
            if (selectedMassTransitLine == null || selectedMassTransitLine.getNewSteps() == null) {
                return;
            }
        } else if (selectedRouteLine == null || selectedRouteLine.getAllStep() == null) {
            return;
        }

        if (searchMode != 0 && searchMode != -1) {
            if (v.getId() == R.id.next) {
                // Keeps stepIndex within 0 to size-1: with 3 steps, next from -1 goes to 0, and
                // next at 2 returns without moving.
                if (stepIndex < selectedRouteLine.getAllStep().size() - 1) {
                    stepIndex++;
                } else {
                    return;
                }
            } else if (v.getId() == R.id.pre) {
                if (stepIndex > 0) {
                    stepIndex--;
                } else {
                    return;
                }
            }

            // Each route kind has its own step class; the entrance location and instruction are
            // read from whichever one matches.
            Object step = selectedRouteLine.getAllStep().get(stepIndex);
            if (step instanceof DrivingRouteLine.DrivingStep) {
                nodeLocation = ((DrivingRouteLine.DrivingStep) step).getEntrance().getLocation();
                nodeTitle = ((DrivingRouteLine.DrivingStep) step).getInstructions();
            } else if (step instanceof WalkingRouteLine.WalkingStep) {
                nodeLocation = ((WalkingRouteLine.WalkingStep) step).getEntrance().getLocation();
                nodeTitle = ((WalkingRouteLine.WalkingStep) step).getInstructions();
            } else if (step instanceof TransitRouteLine.TransitStep) {
                nodeLocation = ((TransitRouteLine.TransitStep) step).getEntrance().getLocation();
                nodeTitle = ((TransitRouteLine.TransitStep) step).getInstructions();
            } else if (step instanceof BikingRouteLine.BikingStep) {
                nodeLocation = ((BikingRouteLine.BikingStep) step).getEntrance().getLocation();
                nodeTitle = ((BikingRouteLine.BikingStep) step).getInstructions();
            }
        } else if (searchMode == 0) {
            // In mass transit mode, pre before any step has been shown returns at once; next falls
            // through to the bound check below.
            if (stepIndex == -1 && v.getId() == R.id.pre) {
                return;
            }

            // Within one city each inner list counts as one step and only its first element is
            // used; across cities every element of every inner list counts.
            boolean isSameCity = massTransitRouteResult.getOrigin().getCityId() == massTransitRouteResult.getDestination().getCityId();
            int stepNum = 0;
            // For inner lists of sizes 2 and 3, stepNum is 2 within one city and 5 across cities.
            if (isSameCity) {
                stepNum = selectedMassTransitLine.getNewSteps().size();
            } else {
                for (int i = 0; i < selectedMassTransitLine.getNewSteps().size(); i++) {
                    stepNum += selectedMassTransitLine.getNewSteps().get(i).size();
                }
            }
            if (v.getId() == R.id.next) {
                if (stepIndex < stepNum - 1) {
                    stepIndex++;
                } else {
                    return;
                }
            } else if (v.getId() == R.id.pre) {
                if (stepIndex > 0) {
                    stepIndex--;
                } else {
                    return;
                }
            }

            MassTransitRouteLine.TransitStep step = null;

            if (isSameCity) {
                step = selectedMassTransitLine.getNewSteps().get(stepIndex).get(0);
            } else {
                // Finds the inner list holding the flat index: num is the running total, and
                // stepIndex - num + size is the offset inside list i. With sizes 2 and 3 and
                // stepIndex 3, list 0 gives 3-2 = 1, not below zero; list 1 gives 3-5 = -2, so the
                // offset is -2+3 = 1, the second element of list 1.
                int num = 0;
                for (int i = 0; i < selectedMassTransitLine.getNewSteps().size(); i++) {
                    num = num + selectedMassTransitLine.getNewSteps().get(i).size();
                    if (stepIndex - num < 0) {
                        step = selectedMassTransitLine.getNewSteps().get(i).get(stepIndex - num + selectedMassTransitLine.getNewSteps().get(i).size());
                        break;
                    }
                }

            }
            // Mass transit steps give their start location, where the other step kinds give an
            // entrance.
            nodeLocation = step.getStartLocation();
            nodeTitle = step.getInstructions();


        }

        // An unmatched step type leaves these null, so no popup is shown.
        if (nodeLocation == null || nodeTitle == null) {
            return;
        }

        // Centres on the step without changing the zoom, then shows a fresh TextView popup at that
        // point; the last InfoWindow argument is the popup's vertical offset.
        baiduMap.setMapStatus(MapStatusUpdateFactory.newLatLng(nodeLocation));

        infoWindowView = new TextView(this);
        infoWindowView.setBackgroundResource(R.mipmap.popup);
        infoWindowView.setTextColor(0xFF000000);
        infoWindowView.setText(nodeTitle);
        InfoWindow infoWindow = new InfoWindow(infoWindowView, nodeLocation, 0);
        baiduMap.showInfoWindow(infoWindow);
    }

    /**
     * Flips useCustomIcon and redraws currentOverlay so the drawer getters return the other icons;
     * with no route drawn it does nothing. The tapped view must be a Button, because it is cast to
     * change its label.
     */
    public void changeRouteIcon(View v) {

        if (currentOverlay == null) {
            return;
        }
        if (useCustomIcon) {
            ((Button) v).setText("自定义起终点图标");
            // The label names the choice the next tap will switch to, while the toast names the
            // one now taking effect.
            Toast.makeText(this, "将使用系统起终点图标", Toast.LENGTH_SHORT).show();

        } else {
            ((Button) v).setText("系统起终点图标");
            Toast.makeText(this, "将使用自定义起终点图标", Toast.LENGTH_SHORT).show();

        }
        useCustomIcon = !useCustomIcon;
        // Clearing before show removes the old markers, so the redraw does not duplicate the
        // route.
        currentOverlay.clearOverlays();
        currentOverlay.show();

    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    /**
     * Any failure, including a null result, shows a not-found toast; null stops there, an
     * ambiguous address also opens an alert, and other errors end without further action. On
     * success stepIndex is reset, more than one line opens the picker dialog, and exactly one is
     * drawn at once.
     */
    @Override
    public void onGetWalkingRouteResult(WalkingRouteResult result) {
        if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR) {
            Toast.makeText(RoutePlanActivity.this, "抱歉，未找到结果", Toast.LENGTH_SHORT).show();
            if (result == null) {
                return;
            }
        }

        if (result.error == SearchResult.ERRORNO.AMBIGUOUS_ROURE_ADDR) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("提示");
            builder.setMessage("检索地址有歧义，请重新设置。\n可通过getSuggestAddrInfo()接口获得建议查询信息");
            builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            builder.create().show();
            return;
        }
        if (result.error == SearchResult.ERRORNO.NO_ERROR) {
            stepIndex = -1;
            if (result.getRouteLines().size() > 1) {
                walkingRouteResult = result;
                // Skipped while a picker is already open, so dialogs do not stack.
                if (!routeDialogShowing) {
                    final RouteLineDialog stepDialog = new RouteLineDialog(this, result.getRouteLines(), RouteLineAdapter.Type.WALKING_ROUTE);
                    stepDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            routeDialogShowing = false;
                        }
                    });
                    stepDialog.setRouteSelectListener(new RouteSelectListener() {

                        @Override
                        public void onRouteSelected(int position) {
                            // Sets the selection for nodeClick, routes marker clicks to the
                            // overlay and records it in currentOverlay before drawing, so
                            // changeRouteIcon redraws this line.
                            selectedRouteLine = walkingRouteResult.getRouteLines().get(position);
                            WalkingRouteOverlay overlay = new WalkingRouteDrawer(baiduMap);
                            baiduMap.setOnMarkerClickListener(overlay);
                            currentOverlay = overlay;
                            overlay.setData(walkingRouteResult.getRouteLines().get(position));
                            overlay.show();
                            overlay.zoomToFit();
                        }
                    });

                    stepDialog.show();
                    routeDialogShowing = true;
                }
            } else if (result.getRouteLines().size() == 1) {
                // A single line skips the picker and is drawn and zoomed to fit directly.
                selectedRouteLine = result.getRouteLines().get(0);
                WalkingRouteOverlay overlay = new WalkingRouteDrawer(baiduMap);
                baiduMap.setOnMarkerClickListener(overlay);
                currentOverlay = overlay;
                overlay.setData(result.getRouteLines().get(0));
                overlay.show();
                overlay.zoomToFit();
            } else {
                // Reached for an empty line list; nothing is drawn.
                Log.d("route result", "结果数<0");
                return;
            }
        }
    }

    /**
     * Same flow as the walking handler, except that an ambiguous address returns without an alert.
     */
    @Override
    public void onGetTransitRouteResult(TransitRouteResult result) {
        if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR) {
            Toast.makeText(RoutePlanActivity.this, "抱歉，未找到结果", Toast.LENGTH_SHORT).show();
            if (result == null) {
                return;
            }
        }
        if (result.error == SearchResult.ERRORNO.AMBIGUOUS_ROURE_ADDR) {
            return;
        }
        if (result.error == SearchResult.ERRORNO.NO_ERROR) {
            stepIndex = -1;
            if (result.getRouteLines().size() > 1) {
                transitRouteResult = result;
                if (!routeDialogShowing) {
                    final RouteLineDialog stepDialog = new RouteLineDialog(this, result.getRouteLines(), RouteLineAdapter.Type.TRANSIT_ROUTE);
                    stepDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            routeDialogShowing = false;
                        }
                    });
                    stepDialog.setRouteSelectListener(new RouteSelectListener() {

                        @Override
                        public void onRouteSelected(int position) {
                            selectedRouteLine = transitRouteResult.getRouteLines().get(position);
                            TransitRouteOverlay overlay = new TransitRouteDrawer(baiduMap);
                            baiduMap.setOnMarkerClickListener(overlay);
                            currentOverlay = overlay;
                            overlay.setData(transitRouteResult.getRouteLines().get(position));
                            overlay.show();
                            overlay.zoomToFit();
                        }
                    });

                    stepDialog.show();
                    routeDialogShowing = true;
                }
            } else if (result.getRouteLines().size() == 1) {
                selectedRouteLine = result.getRouteLines().get(0);
                TransitRouteOverlay overlay = new TransitRouteDrawer(baiduMap);
                baiduMap.setOnMarkerClickListener(overlay);
                currentOverlay = overlay;
                overlay.setData(result.getRouteLines().get(0));
                overlay.show();
                overlay.zoomToFit();
            } else {
                Log.d("route result", "结果数<0");
                return;
            }
        }
    }

    /**
     * Unlike the other handlers, every successful result goes through the picker, even with only
     * one line, and the chosen line is stored in selectedMassTransitLine, the one nodeClick walks
     * in mass transit mode.
     */
    @Override
    public void onGetMassTransitRouteResult(MassTransitRouteResult result) {
        if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR) {
            Toast.makeText(RoutePlanActivity.this, "抱歉，未找到结果", Toast.LENGTH_SHORT).show();
            if (result == null) {
                return;
            }
        }
        if (result.error == SearchResult.ERRORNO.AMBIGUOUS_ROURE_ADDR) {
            result.getSuggestAddrInfo();
            return;
        }
        if (result.error == SearchResult.ERRORNO.NO_ERROR) {
            massTransitRouteResult = result;
            stepIndex = -1;
            if (!routeDialogShowing) {
                final RouteLineDialog stepDialog = new RouteLineDialog(this, result.getRouteLines(), RouteLineAdapter.Type.MASS_TRANSIT_ROUTE);
                massTransitRouteResult = result;
                stepDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        routeDialogShowing = false;
                    }
                });
                stepDialog.setRouteSelectListener(new RouteSelectListener() {

                    @Override
                    public void onRouteSelected(int position) {

                        MassTransitRouteOverlay overlay = new MassTransitRouteDrawer(baiduMap);

                        baiduMap.setOnMarkerClickListener(overlay);
                        currentOverlay = overlay;
                        selectedMassTransitLine = massTransitRouteResult.getRouteLines().get(position);
                        overlay.setData(massTransitRouteResult.getRouteLines().get(position));

                        overlay.setData(massTransitRouteResult.getRouteLines().get(position));
                        // The same-city flag uses the same city id comparison nodeClick uses to
                        // count steps.
                        if (massTransitRouteResult.getOrigin().getCityId() == massTransitRouteResult.getDestination().getCityId()) {
                            overlay.setSameCity(true);
                        } else {
                            overlay.setSameCity(false);
                        }
                        // Clears the map right before drawing, which removes earlier overlays and
                        // any step popup.
                        baiduMap.clear();
                        overlay.show();
                        overlay.zoomToFit();
                    }
                });

                stepDialog.show();
                routeDialogShowing = true;
            }
        }
    }

    /**
     * Same flow as the transit handler; marker clicks and currentOverlay follow whichever line is
     * drawn.
     */
    @Override
    public void onGetDrivingRouteResult(DrivingRouteResult result) {
        if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR) {
            Toast.makeText(RoutePlanActivity.this, "抱歉，未找到结果", Toast.LENGTH_SHORT).show();
            if (result == null) {
                return;
            }
        }
        if (result.error == SearchResult.ERRORNO.AMBIGUOUS_ROURE_ADDR) {
            return;
        }
        if (result.error == SearchResult.ERRORNO.NO_ERROR) {
            stepIndex = -1;
            if (result.getRouteLines().size() > 1) {
                drivingRouteResult = result;
                if (!routeDialogShowing) {
                    final RouteLineDialog stepDialog = new RouteLineDialog(this, result.getRouteLines(), RouteLineAdapter.Type.DRIVING_ROUTE);
                    stepDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            routeDialogShowing = false;
                        }
                    });
                    stepDialog.setRouteSelectListener(new RouteSelectListener() {

                        @Override
                        public void onRouteSelected(int position) {
                            selectedRouteLine = drivingRouteResult.getRouteLines().get(position);
                            DrivingRouteOverlay overlay = new DrivingRouteDrawer(baiduMap);

                            baiduMap.setOnMarkerClickListener(overlay);
                            currentOverlay = overlay;
                            overlay.setData(drivingRouteResult.getRouteLines().get(position));
                            overlay.show();
                            overlay.zoomToFit();
                        }
                    });

                    stepDialog.show();
                    routeDialogShowing = true;
                }
            } else if (result.getRouteLines().size() == 1) {
                selectedRouteLine = result.getRouteLines().get(0);
                DrivingRouteOverlay overlay = new DrivingRouteDrawer(baiduMap);
                currentOverlay = overlay;
                baiduMap.setOnMarkerClickListener(overlay);
                overlay.setData(result.getRouteLines().get(0));
                overlay.show();
                overlay.zoomToFit();
            } else {
                Log.d("route result", "结果数<0");
                return;
            }

        }
    }

    /**
     * Indoor route results are not handled.
     */
    @Override
    public void onGetIndoorRouteResult(IndoorRouteResult result) {

    }

    /**
     * Same flow as the walking handler, including the ambiguity alert; this callback receives the
     * search that bindOrderDetail starts when the screen opens.
     */
    @Override
    public void onGetBikingRouteResult(BikingRouteResult result) {
        if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR) {
            Toast.makeText(RoutePlanActivity.this, "抱歉，未找到结果", Toast.LENGTH_SHORT).show();
            if (result == null) {
                return;
            }
        }

        if (result.error == SearchResult.ERRORNO.AMBIGUOUS_ROURE_ADDR) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("提示");
            builder.setMessage("检索地址有歧义，请重新设置。\n可通过getSuggestAddrInfo()接口获得建议查询信息");
            builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            builder.create().show();
            return;
        }
        if (result.error == SearchResult.ERRORNO.NO_ERROR) {
            stepIndex = -1;
            if (result.getRouteLines().size() > 1) {
                bikingRouteResult = result;
                if (!routeDialogShowing) {
                    final RouteLineDialog stepDialog = new RouteLineDialog(this, result.getRouteLines(), RouteLineAdapter.Type.DRIVING_ROUTE);
                    stepDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            routeDialogShowing = false;
                        }
                    });
                    stepDialog.setRouteSelectListener(new RouteSelectListener() {

                        @Override
                        public void onRouteSelected(int position) {
                            selectedRouteLine = bikingRouteResult.getRouteLines().get(position);
                            BikingRouteOverlay overlay = new BikingRouteDrawer(baiduMap);

                            baiduMap.setOnMarkerClickListener(overlay);
                            currentOverlay = overlay;
                            overlay.setData(bikingRouteResult.getRouteLines().get(position));
                            overlay.show();
                            overlay.zoomToFit();
                        }
                    });

                    stepDialog.show();
                    routeDialogShowing = true;
                }
            } else if (result.getRouteLines().size() == 1) {
                selectedRouteLine = result.getRouteLines().get(0);
                BikingRouteOverlay overlay = new BikingRouteDrawer(baiduMap);
                currentOverlay = overlay;
                baiduMap.setOnMarkerClickListener(overlay);
                overlay.setData(result.getRouteLines().get(0));
                overlay.show();
                overlay.zoomToFit();
            } else {
                Log.d("route result", "结果数<0");
                return;
            }

        }
    }


    /**
     * Any tap on the map closes the step popup.
     */
    @Override
    public void onMapClick(LatLng point) {
        baiduMap.hideInfoWindow();
    }

    @Override
    public boolean onMapPoiClick(MapPoi poi) {
        return false;
    }


    /**
     * Ends page tracking and pauses the map view before the base class, mirroring onResume.
     */
    @Override
    protected void onPause() {
        ClickTracker.onPageEnd(this, "诊断单详情(地图)");
        mapView.onPause();
        super.onPause();
    }

    @Override
    protected void onResume() {
        ClickTracker.onPageStart(this, "诊断单详情(地图)");
        mapView.onResume();
        // Cleared on every return to this screen, including the return from the external map app.
        naviLaunched = false;
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        // routeSearch is created in onCreate and released here, followed by the map view.
        if (routeSearch != null) {
            routeSearch.destroy();
        }
        mapView.onDestroy();
        super.onDestroy();
    }

    /**
     * Opens the screen for an order id without a tag, so the arrive button stays visible. The
     * intent is built from the application context and carries FLAG_ACTIVITY_NEW_TASK.
     */
    public static void startRoutePlan(Activity activity, String orderId) {
        Intent intent = new Intent(AppConfig.getApplication(), RoutePlanActivity.class);
        intent.putExtra("id", orderId);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivity(intent);
    }

    /**
     * Same as startRoutePlan plus the tag extra; any nonzero tag shows the grab button instead of
     * the arrive button.
     */
    public static void startRoutePlanWithTag(Activity activity, String orderId, int tag) {
        Intent intent = new Intent(AppConfig.getApplication(), RoutePlanActivity.class);
        intent.putExtra("id", orderId);
        intent.putExtra("tag", tag);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivity(intent);
    }

    /**
     * Asks for confirmation, then sends android.intent.action.CALL with a tel: URI, which on the
     * platform places the call directly instead of opening the dialer.
     */
    private void dialPhone(final String phone) {
        DialogHelper.showConfirm(this, "将拨打电话：" + phone, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent();
                intent.setAction("android.intent.action.CALL");
                intent.setData(Uri.parse("tel:" + phone));
                startActivity(intent);
            }
        });
    }

    /**
     * Builds a URI with NaviHelper, parses it into an intent and starts it; naviLaunched records
     * whether this worked. Any exception, such as an unparsable URI or no app to handle the
     * intent, is printed and leaves it false.
     */
    private void startBaiduNavi(double startLatitude, double startLongitude, String startName, double endLatitude, double endLongitude, String endName, String endCityName) {
        if (NaviHelper.isBaiduMapInstalled()) {
            try {
                Intent intent = Intent.parseUri(NaviHelper.buildBaiduMapUri(
                        String.valueOf(startLatitude), String.valueOf(startLongitude), startName,
                        String.valueOf(endLatitude), String.valueOf(endLongitude), endName, endCityName, naviAppId), 0);
                startActivity(intent);

                naviLaunched = true;
            } catch (Exception e) {
                naviLaunched = false;
                e.printStackTrace();
            }
        } else {
            naviLaunched = false;

        }
    }

    /**
     * Fallback when the map app is not installed: opens the web navigation URI in whatever app
     * handles ACTION_VIEW.
     */
    private void openWebNavi(double startLatitude, double startLongitude, String startName, double endLatitude, double endLongitude, String endName, String endCityName) {
        Uri loadUri = Uri.parse(NaviHelper.buildWebMapUri(
                String.valueOf(startLatitude), String.valueOf(startLongitude), startName,
                String.valueOf(endLatitude), String.valueOf(endLongitude), endName, endCityName, naviSourceName));
        startActivity(new Intent(Intent.ACTION_VIEW, loadUri));
    }


    /**
     * Draws driving routes with the start and end icons chosen by useCustomIcon, returning null
     * for each when the flag is off; the four drawers below do the same for their route kinds.
     */
    private class DrivingRouteDrawer extends DrivingRouteOverlay {

        public DrivingRouteDrawer(BaiduMap baiduMap) {
            super(baiduMap);
        }

        @Override
        public BitmapDescriptor getStartIcon() {
            return useCustomIcon ? BitmapDescriptorFactory.fromResource(R.mipmap.icon_st) : null;
        }

        @Override
        public BitmapDescriptor getEndIcon() {
            return useCustomIcon ? BitmapDescriptorFactory.fromResource(R.mipmap.icon_en) : null;
        }


    }

    private class WalkingRouteDrawer extends WalkingRouteOverlay {
        public WalkingRouteDrawer(BaiduMap baiduMap) {
            super(baiduMap);
        }

        @Override
        public BitmapDescriptor getStartIcon() {
            return useCustomIcon ? BitmapDescriptorFactory.fromResource(R.mipmap.icon_st) : null;
        }

        @Override
        public BitmapDescriptor getEndIcon() {
            return useCustomIcon ? BitmapDescriptorFactory.fromResource(R.mipmap.icon_en) : null;

        }
    }

    private class TransitRouteDrawer extends TransitRouteOverlay {

        public TransitRouteDrawer(BaiduMap baiduMap) {
            super(baiduMap);
        }

        @Override
        public BitmapDescriptor getStartIcon() {
            return useCustomIcon ? BitmapDescriptorFactory.fromResource(R.mipmap.icon_st) : null;
        }

        @Override
        public BitmapDescriptor getEndIcon() {
            return useCustomIcon ? BitmapDescriptorFactory.fromResource(R.mipmap.icon_en) : null;
        }
    }

    private class BikingRouteDrawer extends BikingRouteOverlay {

        public BikingRouteDrawer(BaiduMap baiduMap) {
            super(baiduMap);
        }

        @Override
        public BitmapDescriptor getStartIcon() {
            return useCustomIcon ? BitmapDescriptorFactory.fromResource(R.mipmap.icon_st) : null;
        }

        @Override
        public BitmapDescriptor getEndIcon() {
            return useCustomIcon ? BitmapDescriptorFactory.fromResource(R.mipmap.icon_en) : null;
        }
    }

    /**
     * Mass transit drawer; onGetMassTransitRouteResult sets its same-city flag before drawing.
     */
    private class MassTransitRouteDrawer extends MassTransitRouteOverlay {


        public MassTransitRouteDrawer(BaiduMap baiduMap) {
            super(baiduMap);
        }

        @Override
        public BitmapDescriptor getStartIcon() {
            return useCustomIcon ? BitmapDescriptorFactory.fromResource(R.mipmap.icon_st) : null;
        }

        @Override
        public BitmapDescriptor getEndIcon() {
            return useCustomIcon ? BitmapDescriptorFactory.fromResource(R.mipmap.icon_en) : null;
        }
    }

    /**
     * Lists route lines in a picker; tapping an item reports its index to routeSelectListener,
     * dismisses the dialog and clears routeDialogShowing. The listener must be set before any tap,
     * since it is called without a null check.
     */
    class RouteLineDialog extends Dialog {

        RouteSelectListener routeSelectListener;
        private ListView routeListView;
        private RouteLineAdapter routeAdapter;
        private List<? extends RouteLine> routeLines;

        public RouteLineDialog(Context context, int theme) {
            super(context, theme);
        }

        /**
         * Theme 0 selects the default dialog theme; the no-title feature is requested here because
         * it must come before setContentView in onCreate.
         */
        public RouteLineDialog(Context context, List<? extends RouteLine> routeLines, RouteLineAdapter.Type type) {
            this(context, 0);
            this.routeLines = routeLines;
            routeAdapter = new RouteLineAdapter(context, this.routeLines, type);
            requestWindowFeature(Window.FEATURE_NO_TITLE);
        }

        @Override
        public void setOnDismissListener(OnDismissListener listener) {
            super.setOnDismissListener(listener);
        }

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_transit_dialog);

            routeListView = (ListView) findViewById(R.id.transitList);
            routeListView.setAdapter(routeAdapter);


            routeListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view, int index, long id) {
                    // The list position matches the index in routeLines, and the listeners use it
                    // to index the stored result whose lines filled this list.
                    routeSelectListener.onRouteSelected(index);
                    RouteLineDialog.this.dismiss();
                    // Cleared here as well as in the dismiss listener the activity installs.
                    routeDialogShowing = false;
                }
            });

        }

        public void setRouteSelectListener(RouteSelectListener routeSelectListener) {
            this.routeSelectListener = routeSelectListener;
        }

    }

    /**
     * Callback from RouteLineDialog with the position of the tapped route line.
     */
    interface RouteSelectListener {
        void onRouteSelected(int position);
    }


    /**
     * Fetches the order detail in call() and passes it to bindOrderDetail on success, or shows a
     * network failure toast on error. It is static and reaches the activity only through
     * getTarget().
     */
    private static final class LoadOrderDetailTask extends WeakTask {
        private String orderId;

        public LoadOrderDetailTask(RoutePlanActivity context, String orderId) {
            super(context);
            this.orderId = orderId;
        }

        @Override
        public Object call() throws InternalException {
            return fetchOrderDetail();
        }

        public RushOrderDetail fetchOrderDetail() throws InternalException {
            return new RushApi().getOrderDetail(orderId);
        }

        public void onOrderDetailLoaded(RushOrderDetail data) {
            ((RoutePlanActivity) getTarget()).bindOrderDetail(data);
        }

        @Override
        public void onSuccess(Object data) {
            onOrderDetailLoaded((RushOrderDetail) data);
        }

        @Override
        public void onError(Exception e) {
            super.onError(e);
            ToastHelper.showToast((Context) getTarget(), "获取诊断单信息失败: 网络连接失败");
        }
    }

    /**
     * Last step of the arrive flow: calls beginService and, on success, opens TestOrderDetail for
     * the order with argument 1 and finishes this screen whatever Boolean came back. Errors show
     * the exception message.
     */
    private static final class MarkArrivedTask extends WeakTask {
        private String orderId;

        public MarkArrivedTask(RoutePlanActivity context, String orderId) {
            super(context);
            this.orderId = orderId;
        }

        @Override
        public Object call() throws ApiException, HttpException, InternalException {
            return markArrived();
        }

        public Boolean markArrived() throws ApiException, HttpException, InternalException {

            return new RushApi().beginService(orderId);
        }

        public void onArrivedResult(Boolean result) {
            TestOrderDetail.start((Activity) getTarget(), 1, orderId);
            ((RoutePlanActivity) getTarget()).finish();
        }

        @Override
        public void onSuccess(Object data) {
            onArrivedResult((Boolean) data);
        }

        @Override
        public void onError(Exception e) {
            super.onError(e);
            DialogUtils.postToast((Context) getTarget(), e.getMessage());
        }
    }

    /**
     * Shows a loading dialog from onStart and hides it in onFinish. On success it swaps the grab
     * button for the arrive button whatever the Boolean value; on error the message is shown after
     * a failure prefix.
     */
    private static final class GrabOrderTask extends WeakTask {
        private String orderId;

        public GrabOrderTask(RoutePlanActivity context, String orderId) {
            super(context);
            this.orderId = orderId;
        }

        @Override
        public Object call() throws ApiException, HttpException, InternalException {
            return grabOrder();
        }

        @Override
        public void onStart() {
            super.onStart();
            DialogHelper.showLoading((Activity) getTarget());
        }

        public Boolean grabOrder() throws ApiException, HttpException, InternalException {
            return new RushApi().grabOrder(orderId);
        }

        public void onGrabOrderResult(Boolean success) {
            ((RoutePlanActivity) getTarget()).rushOrderButton.setVisibility(View.GONE);
            ((RoutePlanActivity) getTarget()).arriveButton.setVisibility(View.VISIBLE);
        }

        @Override
        public void onSuccess(Object data) {
            onGrabOrderResult((Boolean) data);
        }

        @Override
        public void onFinish() {
            super.onFinish();
            DialogHelper.hideLoading((Activity) getTarget());
        }

        @Override
        public void onError(Exception e) {
            super.onError(e);
            DialogUtils.postToast((Context) getTarget(), "抢单失败:" + e.getMessage());
        }
    }

    /**
     * Sends the uploaded face image URL, the broker id and the activity's orderId to faceCheck; a
     * true result starts MarkArrivedTask with the intent id. The loading dialog is hidden on
     * success, on error and on finish.
     */
    private static class SubmitVerificationTask extends WeakTask {
        private String imageUrl;
        private long brokerId;

        public SubmitVerificationTask(RoutePlanActivity context, String imageUrl, long brokerId) {
            super(context);
            this.imageUrl = imageUrl;
            this.brokerId = brokerId;
        }

        @Override
        public Object call() throws ApiException, HttpException, InternalException {
            return submitVerification();
        }

        @Override
        public void onStart() {
            super.onStart();
            DialogHelper.showLoading((Activity) getTarget());
        }

        public Boolean submitVerification() throws ApiException, HttpException, InternalException {
            // orderId is read from the activity when the call runs; it is set by bindOrderDetail,
            // the same method that installs the arrive listener starting this chain.
            return new RushApi().faceCheck(imageUrl, brokerId, ((RoutePlanActivity) getTarget()).orderId);
        }

        public void onVerificationSubmitted(Boolean success) {
            DialogHelper.hideLoading((Activity) getTarget());
            // A false result ends the flow without a message.
            if (success) {
                AsyncExecutor.execute(new MarkArrivedTask(((RoutePlanActivity) getTarget()), ((RoutePlanActivity) getTarget()).getIntent().getStringExtra("id")));
            }
        }

        @Override
        public void onSuccess(Object data) {
            onVerificationSubmitted((Boolean) data);
        }

        @Override
        public void onError(Exception e) {
            super.onError(e);
            DialogHelper.hideLoading((Activity) getTarget());
            DialogUtils.postToast((Context) getTarget(), e.getMessage());
        }

        @Override
        public void onFinish() {
            super.onFinish();
            DialogHelper.hideLoading((Activity) getTarget());
        }
    }

    /**
     * First step of the arrive flow: asks isFace for this order. True means face verification is
     * needed, so the camera and liveness check starts; false goes straight to MarkArrivedTask.
     */
    private static class CheckIdentityTask extends WeakTask {
        private String orderId;

        public CheckIdentityTask(RoutePlanActivity context, String orderId) {
            super(context);
            this.orderId = orderId;
        }

        @Override
        public Object call() throws InternalException {
            return checkIdentity();
        }

        @Override
        public void onStart() {
            super.onStart();
            // The loading dialog stays up for the request and is hidden in onFinish.
            DialogHelper.showLoading((Activity) getTarget());
        }

        public Boolean checkIdentity() throws InternalException {
            return new RushApi().isFace(orderId);
        }

        public void onCheckIdentityResult(Boolean success) {
            if (success) {
                ((RoutePlanActivity) getTarget()).checkCameraAndLiveness();
            } else {
                // Uses the orderId given to this task, which is the intent id.
                AsyncExecutor.execute(new MarkArrivedTask((RoutePlanActivity) getTarget(), orderId));
            }
        }

        @Override
        public void onSuccess(Object data) {
            onCheckIdentityResult((Boolean) data);
        }

        @Override
        public void onError(Exception e) {
            super.onError(e);
            DialogUtils.postToast((Context) getTarget(), e.getMessage());
        }

        @Override
        public void onFinish() {
            super.onFinish();
            DialogHelper.hideLoading((Activity) getTarget());
        }
    }

    /**
     * Handles the liveness result for request code 100 with RESULT_OK only. The result extra is a
     * JSON string whose own result field is compared with the success text; on a match the best
     * image is uploaded and the upload callback starts SubmitVerificationTask, while any other
     * text shows an authentication failure toast.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 100 && resultCode == RESULT_OK) {
            // Read before the upload so the callback can use it; it expects a logged-in broker.
            final long brokerId = JavaLoginInfo.get().getBroker().getId();
            Bundle bundle = data.getExtras();
            String result = bundle.getString("result");
            try {
                JSONObject object = new JSONObject(result);
                // result is reused: first the raw JSON string, then its inner result field.
                result = object.getString("result");
                if (result.equals("验证成功")) {

                    // The images extra is a serializable map, and its image_best entry holds the
                    // bytes that are uploaded.
                    byte[] bytes = (byte[]) ((Map<String, Object>) bundle.getSerializable("images")).get("image_best");
                    AsyncExecutor.execute(new FaceImageUploadTask<Activity>(this, bytes) {
                        @Override
                        public void handleResult(ImageUploadResult result) {
                            // Hides any loading dialog before SubmitVerificationTask shows its
                            // own.
                            DialogHelper.hideLoading((Activity) getTarget());
                            AsyncExecutor.execute(new SubmitVerificationTask((RoutePlanActivity) getTarget(), result.getUrl(), brokerId));
                        }
                    });

                } else {
                    DialogUtils.postToast(this, "身份认证失败");
                }

            } catch (JSONException e) {
                // Unparsable JSON is only printed; the user gets no message.
                e.printStackTrace();
            }


        }
    }

    /**
     * From Android M on, camera permission is checked at runtime; without it only the request with
     * code 10 is made and the liveness screen is not started in that branch. Otherwise
     * LivenessActivity starts with request code 100, the code onActivityResult checks.
     */
    private void checkCameraAndLiveness() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            //判断是否有相机权限
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, 10);
            } else {
                Intent intent = new Intent(this, LivenessActivity.class);
                startActivityForResult(intent, 100);
            }
        } else {
            Intent intent = new Intent(this, LivenessActivity.class);
            startActivityForResult(intent, 100);

        }
    }


}
