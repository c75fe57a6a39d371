/*
 * Provides a map-based location picker: a Baidu map with a marker over its center that reports the
 * chosen point and address to an OnLocateChangedListener. A device fix from LocateTask goes
 * through moveToLocation's coordinate conversion into moveToMapLocation. A keyword search goes
 * through the suggestion search straight into moveToMapLocation. Dragging the map ends in
 * onMapStatusFinished, which reverse-geocodes the new center. These three paths update the shared
 * location field that the next search uses. Tapping a named map point reports its name directly.
 * initView creates the searches, location client and map, and onDetachedFromWindow releases them.
 */
package cn.solnetro.base.common.view;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import cn.callalin.android.core.api.exception.WeakRefLostException;
import cn.callalin.android.core.config.AppConfig;
import cn.callalin.android.core.ui.DialogUtils;
import cn.callalin.android.core.utils.DensityUtils;
import cn.callalin.android.core.utils.ToastUtils;
import cn.callalin.android.core.utils.StringUtils;
import cn.solnetro.base.CityProvider;
import cn.solnetro.base.CoordinateConverter;
import cn.solnetro.task.WeakRefRunnable;

import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapPoi;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.baidu.mapapi.search.poi.PoiNearbySearchOption;
import com.baidu.mapapi.search.poi.PoiSearch;
import com.baidu.mapapi.search.poi.PoiSortType;
import com.baidu.mapapi.search.sug.OnGetSuggestionResultListener;
import com.baidu.mapapi.search.sug.SuggestionResult;
import com.baidu.mapapi.search.sug.SuggestionSearch;
import com.baidu.mapapi.search.sug.SuggestionSearchOption;
import com.sawa.module.R;

import java.util.List;

public class ChoiceLocationView extends FrameLayout {

    /**
     * Order matters: initView inflates the layout, and initSearchEdit looks up its EditText in
     * that layout, so initSearchEdit must run second.
     */
    public ChoiceLocationView(Context context) {
        super(context);
        initView(context);
        initSearchEdit();
    }

    public ChoiceLocationView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
        initSearchEdit();
    }

    /**
     * Callbacks come from the map, search and locate handlers. address may be null after a failed
     * reverse geocode, and location may be null before the first fix.
     */
    public interface OnLocateChangedListener {

        /**
         * 地图中心点位置改变时，返回当前位置坐标点
         */
        void onLocationChanged(LatLng location);

        /**
         * 地图中心点位置改变时，返回当前位置地址
         */
        void onAddressChanged(String address, LatLng location);
    }

    /**
     * Only one listener is kept: setting another replaces it, and null turns reporting off because
     * every call site checks for null.
     */
    public void setOnLocateChangedListener(OnLocateChangedListener locateListener) {
        this.locateListener = locateListener;
    }

    /**
     * The view leaves its window when its screen is closed: the searches, the location client and
     * the map are released then.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // initView sets all of these fields, and every constructor runs initView. The map view is
        // looked up again by id because only its BaiduMap is kept as a field.
        geoCoder.destroy();
        poiSearch.destroy();
        suggestionSearch.destroy();
        locationClient.stop();
        ((MapView) findViewById(R.id.map_view)).onDestroy();
    }

    private LocationClient locationClient;

    private View markerView;
    private GeoCoder geoCoder;
    private PoiSearch poiSearch;
    private EditText searchEdit;

    private BaiduMap baiduMap;
    private OnLocateChangedListener locateListener;
    /**
     * Latest map center in map coordinates. It stays null until a fix, a search result or a map
     * move sets it, and it is read by searchSuggestions and as the fallback point in
     * applyReverseGeocodeResult.
     */
    private LatLng location;

    private SuggestionSearch suggestionSearch;

    /**
     * Sets up, in order: a high-accuracy location client, the inflated layout, the geocoder and
     * POI search, and the map (zoom 16, no rotation gestures, no zoom buttons). Then it adds the
     * map listeners and the suggestion search and starts a locate. The layout must be inflated
     * before any findViewById call.
     */
    private void initView(Context context) {
        locationClient = new LocationClient(context);
        LocationClientOption option = new LocationClientOption();
        option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
        locationClient.setLocOption(option);

        LayoutInflater.from(getContext()).inflate(R.layout.peccancy__view_choice_location, this, true);

        geoCoder = GeoCoder.newInstance();
        poiSearch = PoiSearch.newInstance();

        markerView = findViewById(R.id.iv_marker);
        markerView.setBackgroundResource(R.drawable.dh__ic_map_marker);
        MapView mapView = (MapView) findViewById(R.id.map_view);
        baiduMap = mapView.getMap();
        baiduMap.getUiSettings().setRotateGesturesEnabled(false);
        mapView.showZoomControls(false);

        MapStatusUpdate statusUpdate = MapStatusUpdateFactory.zoomTo(16f);
        baiduMap.setMapStatus(statusUpdate);

        // A drag or zoom lifts the marker when the camera starts moving, drops it when the camera
        // stops, and then reverse-geocodes the new center.
        baiduMap.setOnMapStatusChangeListener(new BaiduMap.OnMapStatusChangeListener() {
            @Override
            public void onMapStatusChangeStart(MapStatus mapStatus) {
                liftMarker();
            }

            @Override
            public void onMapStatusChange(MapStatus mapStatus) {

            }

            @Override
            public void onMapStatusChangeFinish(MapStatus mapStatus) {
                dropMarker();
                onMapStatusFinished(mapStatus);
            }
        });

        baiduMap.setOnMapClickListener(new BaiduMap.OnMapClickListener() {
            @Override
            public void onMapClick(LatLng latLng) {

            }

            // Tapping a named map point recenters the map on it and reports the point's name as
            // the address, without reverse geocoding and without setting location here.
            @Override
            public boolean onMapPoiClick(MapPoi mapPoi) {
                dropMarker();
                String title = mapPoi.getName();
                LatLng position = mapPoi.getPosition();
                MapStatusUpdate update = MapStatusUpdateFactory.newMapStatus(new MapStatus.Builder().target(position).build());
                baiduMap.setMapStatus(update);
                if (locateListener != null) {
                    locateListener.onAddressChanged(title, position);
                }
                return false;
            }
        });

        suggestionSearch = SuggestionSearch.newInstance();
        OnGetSuggestionResultListener listener = new OnGetSuggestionResultListener() {

            @Override
            public void onGetSuggestionResult(SuggestionResult res) {
                // A null or empty result shows a toast and leaves the map, location and listener
                // untouched.
                if (res == null || res.getAllSuggestions() == null || res.getAllSuggestions().isEmpty()) {
                    DialogUtils.showToast("未找到相关结果  ");
                    return;
                }
                List<SuggestionResult.SuggestionInfo> suggestionInfos = res.getAllSuggestions();
                // Only the first suggestion is used. Its key and point are packed into the same
                // location type a device fix uses; the point is already in map coordinates, so it
                // skips the conversion in moveToLocation.
                LatLng latLng = suggestionInfos.get(0).pt;
                if (latLng == null) {
                    DialogUtils.showToast("未找到相关结果  ");
                    return;
                }
                cn.callalin.android.core.location.LocationInfo locationInfo = new cn.callalin.android.core.location.LocationInfo();
                locationInfo.setAddress(suggestionInfos.get(0).key);
                locationInfo.setLatitude(latLng.latitude);
                locationInfo.setLongitude(latLng.longitude);

                moveToMapLocation(new LatLng(locationInfo.getLatitude(), locationInfo.getLongitude()), locationInfo.getAddress());
            }
        };

        suggestionSearch.setOnGetSuggestionResultListener(listener);

        locate();
    }

    /**
     * 0 hides the marker; any other value is set as its background drawable. A later non-zero call
     * does not make a hidden marker visible again.
     */
    public void setMarkerIcon(int markerRes) {
        if (markerRes == 0) {
            markerView.setVisibility(View.GONE);
        } else {
            markerView.setBackgroundResource(markerRes);
        }
    }

    /**
     * Hands a LocateTask to AppConfig.runTask; the task posts the map move back once a fix
     * arrives.
     */
    public void locate() {
        AppConfig.runTask(new LocateTask(this));
    }

    /**
     * When true, moveToMapLocation only records the location; it neither moves the map nor
     * notifies the listener.
     */
    private boolean showMain;

    public void setIsShowMain(boolean bol) {
        this.showMain = bol;
    }

    /**
     * Converts the fix with CoordinateConverter, passing longitude before latitude, then builds
     * the LatLng with latitude first.
     */
    private void moveToLocation(cn.callalin.android.core.location.LocationInfo locationInfo) {
        CoordinateConverter.Coordinate coordinate = CoordinateConverter.convert(locationInfo.getLongitude(), locationInfo.getLatitude());
        moveToMapLocation(new LatLng(coordinate.latitude, coordinate.longitude), locationInfo.getAddress());
    }

    /**
     * location is stored even when showMain suppresses the move, so later searches still use it.
     * The listener learns the new address before the map status is applied.
     */
    private void moveToMapLocation(LatLng latLng, String address) {
        location = latLng;
        if (!showMain) {
            MapStatusUpdate update = MapStatusUpdateFactory.newMapStatus(new MapStatus.Builder().target(location).build());
            if (locateListener != null) {
                locateListener.onAddressChanged(address, location);
            }
            baiduMap.setMapStatus(update);
        }
    }

    /**
     * Only the IME search action with non-empty text starts a search and consumes the event; every
     * other action returns false.
     */
    private void initSearchEdit() {
        searchEdit = (EditText) findViewById(R.id.et_search);
        searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent event) {
                boolean result = false;
                String keyword = searchEdit.getText().toString();
                if (actionId == EditorInfo.IME_ACTION_SEARCH && StringUtils.isNotEmpty(keyword)) {
                    searchSuggestions(keyword);
                    result = true;
                }
                return result;
            }
        });
    }

    /**
     * 设置搜索框是否显示
     */
    public void setChangeEdit(boolean isShow) {
        searchEdit.setVisibility(isShow ? VISIBLE : GONE);
    }

    /**
     * First reports the current center through onLocationChanged, which may be null before any
     * fix. Then it requests suggestions for the keyword, limited to the city from CityProvider;
     * results arrive in the suggestion listener set in initView.
     */
    private void searchSuggestions(String keyword) {
        PoiNearbySearchOption searchOption = new PoiNearbySearchOption();
        searchOption.keyword(keyword);
        searchOption.location(location);
        searchOption.sortType(PoiSortType.comprehensive);
        if (locateListener != null) {
            locateListener.onLocationChanged(location);
        }
        SuggestionSearchOption option = new SuggestionSearchOption();
        String city = CityProvider.getCity();
        option.keyword(keyword).city(city);
        suggestionSearch.requestSuggestion(option);
    }

    private void liftMarker() {
        // Raises the marker by animating its bottom padding from 0 to DensityUtils.dipToPx(30.0F) over 300 ms.
        // dropMarker runs the same range in reverse.
        ValueAnimator animator = ObjectAnimator.ofInt(0, DensityUtils.dipToPx(30.0F));
        animator.setDuration(300);
        animator.setInterpolator(new DecelerateInterpolator());
        ValueAnimator.AnimatorUpdateListener listener = new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int value = (int) animation.getAnimatedValue();
                markerView.setPadding(0, 0, 0, value);
            }
        };
        animator.addUpdateListener(listener);
        animator.start();
    }


    /**
     * Reverses liftMarker: the bottom padding is accelerated back down to 0 over 300 ms.
     */
    private void dropMarker() {
        ValueAnimator animator = ObjectAnimator.ofInt(DensityUtils.dipToPx(30.0F), 0);
        animator.setDuration(300);
        animator.setInterpolator(new AccelerateInterpolator());
        ValueAnimator.AnimatorUpdateListener listener = new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int value = (int) animation.getAnimatedValue();
                markerView.setPadding(0, 0, 0, value);
            }
        };
        animator.addUpdateListener(listener);
        animator.start();
    }

    /**
     * Ignores a status that has no target. Otherwise the new center becomes location and is
     * reported at once; its address follows later from reverse geocoding.
     */
    private void onMapStatusFinished(MapStatus mapStatus) {
        if (mapStatus == null || mapStatus.target == null) {
            return;
        }
        this.location = mapStatus.target;
        if (locateListener != null) {
            locateListener.onLocationChanged(location);
        }
        OnGetGeoCoderResultListener listener = new OnGetGeoCoderResultListener() {
            @Override
            public void onGetGeoCodeResult(GeoCodeResult result) {
            }

            @Override
            public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
                applyReverseGeocodeResult(result);
            }
        };
        reverseGeocode(location, listener);
    }

    /**
     * The geocoder is shared, so each call replaces the previous result listener, and only the
     * latest listener receives results.
     */
    private void reverseGeocode(LatLng latLng, OnGetGeoCoderResultListener listener) {
        geoCoder.setOnGetGeoCodeResultListener(listener);
        ReverseGeoCodeOption geoCodeOption = new ReverseGeoCodeOption();
        geoCodeOption.location(latLng);
        geoCoder.reverseGeoCode(geoCodeOption);
    }

    /**
     * On success it reports the geocoder's address and point. On a null result or any error code
     * it reports a null address with the stored center.
     */
    private void applyReverseGeocodeResult(ReverseGeoCodeResult result) {
        String address = null;
        LatLng latLng = location;

        if (result != null && result.error == SearchResult.ERRORNO.NO_ERROR) {
            address = result.getAddress();
            latLng = result.getLocation();
        }
        if (locateListener != null) {
            locateListener.onAddressChanged(address, latLng);
        }
    }


    /**
     * Holds the view through WeakRefRunnable rather than a direct field. It starts location, asks
     * LocationUtils.getLocation with 6000L, and does nothing when no fix is returned.
     */
    private static class LocateTask extends WeakRefRunnable<ChoiceLocationView> {

        private LocateTask(ChoiceLocationView view) {
            super(view);
        }

        @Override
        public void run() {
            cn.callalin.android.core.location.LocationUtils.startLocation();
            final cn.callalin.android.core.location.LocationInfo info = cn.callalin.android.core.location.LocationUtils.getLocation(6000L);
            if (info != null) {
                ToastUtils.post(new Runnable() {
                    @Override
                    public void run() {
                        // If getTarget throws WeakRefLostException, the move is skipped silently.
                        try {
                            getTarget().moveToLocation(info);
                        } catch (WeakRefLostException ignored) {
                        }
                    }
                });
            }
        }
    }
}
