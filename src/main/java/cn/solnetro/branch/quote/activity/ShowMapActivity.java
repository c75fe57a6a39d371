/*
 * Shows one location on a Baidu map with a marker, plus a vendor name, a distance text and a phone
 * row that asks before placing a call. start packs lat, lon, name, phone and km into the intent.
 * onCreate inflates activity_show_map into the base container and then calls initMap, which reads
 * those extras, wires up the views and calls showLocation to centre the map and drop the marker.
 * Umeng session and page events are reported in onResume and onPause.
 */
package cn.solnetro.branch.quote.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.callalin.android.core.ui.DialogUtils;
import cn.callalin.android.ui.framework.activity.BaseTitleActivity;
import cn.solnetro.base.common.helper.DialogHelper;
import cn.solnetro.base.common.helper.MaskUtils;
import cn.solnetro.branch.R;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.model.LatLng;
import com.umeng.analytics.MobclickAgent;

/**
 * 显示地图
 * intent.putExtra("lat", makerLat);
 * intent.putExtra("lon", makerLon);
 * intent.putExtra("name", vendorName);
 *
 */
public class ShowMapActivity extends BaseTitleActivity {

    /**
     * Assigned in initMap before showLocation runs, because showLocation uses it to move the
     * camera and add the overlay.
     */
    private BaiduMap baiduMap;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getTitleShadow().setVisibility(View.GONE);
        // The layout must be added to the container before initMap runs, since initMap finds the
        // map, name, distance and phone views through findViewById.
        FrameLayout view = (FrameLayout) findViewById(R.id.ui_framework__fragment_container);
        View rootView = View.inflate(this, R.layout.activity_show_map, null);
        view.addView(rootView);
        initMap();
    }

    private void initMap() {
        //  调用电话
        RelativeLayout rlTel = (RelativeLayout) findViewById(R.id.rl_tel);
        MapView mapView = (MapView) findViewById(R.id.map_view);
        baiduMap = mapView.getMap();
        // Rotation is turned off and zoom level 16 is set before showLocation runs; showLocation
        // builds a status that specifies only the target point.
        baiduMap.getUiSettings().setRotateGesturesEnabled(false);
        mapView.showZoomControls(false);

        MapStatusUpdate mapStatusUpdate = MapStatusUpdateFactory.zoomTo(16f);
        baiduMap.setMapStatus(mapStatusUpdate);

        TextView tvVendorName = (TextView) findViewById(R.id.tv_vendor_name);
        TextView textView = (TextView) findViewById(R.id.tv_vendor_km);

        final String phone = getIntent().getStringExtra("phone");
        String km = getIntent().getStringExtra("km");
        final String vendorName = getIntent().getStringExtra("name");
        // 0.01 is the fallback used when the extra is absent. showLocation treats exactly 0.01 in
        // either coordinate as "no location".
        double lon = getIntent().getDoubleExtra("lon", 0.01);
        double lat = getIntent().getDoubleExtra("lat", 0.01);

        // Each text is set only when MaskUtils reports it non-empty; otherwise the view keeps
        // whatever text the layout gives it.
        if (MaskUtils.isNotEmpty(km)) {
            textView.setText("" + km + "");
        }
        if (MaskUtils.isNotEmpty(vendorName)) {
            tvVendorName.setText(vendorName);
        }

        // A missing phone shows a toast. Otherwise a confirm dialog appears, and its positive
        // click sends ACTION_CALL with a "tel:" URI, which dials straight away and needs the
        // CALL_PHONE permission.
        rlTel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (MaskUtils.isEmpty(phone)) {
                    DialogUtils.showToast("");
                } else {
                    DialogHelper.showConfirm(ShowMapActivity.this, "" + phone, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Intent intent = new Intent();
                            intent.setAction(Intent.ACTION_CALL);
                            intent.setData(Uri.parse("tel:" + phone));
                            startActivity(intent);
                        }
                    });
                }
            }
        });
        showLocation(lat, lon);
    }

    /**
     * 将地图中心移到该坐标并添加标记
     */
    private void showLocation(double latitude, double longitude) {
        // Both coordinates must differ from the 0.01 fallback. For example, lat 31.2 with lon 0.01
        // skips the marker and shows the toast instead.
        if (latitude != 0.01 && longitude != 0.01) {
            // 创建跳转坐标
            LatLng cenpt = new LatLng(latitude, longitude);
            // 定义地图状态
            MapStatus mapStatus = new MapStatus.Builder()
                    .target(cenpt)
                    .build();
            // 定义MapStatusUpdate对象，以便描述地图状态将要发生的变化
            MapStatusUpdate mapStatusUpdate = MapStatusUpdateFactory.newMapStatus(mapStatus);
            // Re-centres the camera on the point; the marker is then added at the same
            // coordinates.
            baiduMap.setMapStatus(mapStatusUpdate);

            //定义Maker坐标点
            LatLng point = new LatLng(latitude, longitude);
            //构建Marker图标
            BitmapDescriptor bitmap = BitmapDescriptorFactory
                    .fromResource(R.drawable.dh__ic_map_marker);
            //构建MarkerOption，用于在地图上添加Marker
            MarkerOptions option = new MarkerOptions()
                    .position(point)
                    .icon(bitmap);
            //在地图上添加Marker，并显示
            baiduMap.addOverlay(option);
        } else {
            // Reached when either coordinate still holds the 0.01 fallback, for example when the
            // activity was launched without lat and lon extras.
            DialogUtils.showToast("");
        }
    }

    /**
     * The keys here must match the ones initMap reads. The title is stored under "name" and shown
     * as the vendor name, and km is passed through as display text.
     */
    public static void start(Activity act, double latitude, double longitude, String title, String phone, String km) {
        Intent intent = new Intent();
        intent.setClass(act, ShowMapActivity.class);
        intent.putExtra("lat", latitude);
        intent.putExtra("lon", longitude);
        intent.putExtra("name", title);
        intent.putExtra("phone", phone);
        intent.putExtra("km", km);
        act.startActivity(intent);
    }

    @Override
    protected String getPageTitle() {
        return "";
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Umeng's session calls are paired with page calls here, and onPause ends both in the same
        // order after super.onPause.
        MobclickAgent.onResume(this);
        MobclickAgent.onPageStart("");
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
        MobclickAgent.onPageEnd("");
    }
}
