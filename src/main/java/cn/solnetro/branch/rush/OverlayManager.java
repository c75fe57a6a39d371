package cn.solnetro.branch.rush;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLngBounds;

import java.util.ArrayList;
import java.util.List;

/**
 * 用于Overlay的管理类，子类只需负责创建List<OverlayOptions>，添加、删除和缩放集中放在本类中。
 */
public abstract class OverlayManager implements BaiduMap.OnMarkerClickListener,
        BaiduMap.OnPolylineClickListener {

    BaiduMap map = null;
    private List<OverlayOptions> overlayOptions = null;
    List<Overlay> overlays = null;

    public OverlayManager(BaiduMap map) {
        this.map = map;
        if(overlayOptions == null) {
            overlayOptions = new ArrayList<OverlayOptions>();
        }
        if(overlays == null) {
            overlays = new ArrayList<Overlay>();
        }
    }

    /**
     * 创建OverlayOptions，并添加到地图中去
     */
    public final void show () {
        if (map != null) {
            // Removes the previous overlays first, so repeated calls replace them rather than
            // stack them.
            clearOverlays();
            // createOverlayOptions is called twice here, so it should return the same options each
            // time.
            if (createOverlayOptions() != null) {
                overlayOptions.addAll(createOverlayOptions());
            }
            for (OverlayOptions option : overlayOptions) {
                overlays.add(map.addOverlay(option));
            }
        }
    }

    /**
     * 清除所有Overlay
     */
    public final void clearOverlays() {
        if (map != null) {
            for(Overlay overlay : overlays) {
                overlay.remove();
            }
            overlayOptions.clear();
            overlays.clear();
        }
    }

    /**
     * 缩放地图，使所有Marker都在合适的视野内
     */
    public void zoomToFit() {
        // With no overlays, the map view is left unchanged.
        if(map == null || overlays.size() <= 0){
            return;
        }
        LatLngBounds.Builder builder = new LatLngBounds.Builder();
        for(Overlay overlay : overlays){
            // Only markers count toward the bounds; polylines and other overlays are ignored.
            if(overlay instanceof Marker){
                builder.include(((Marker) overlay).getPosition());
            }
        }
        map.setMapStatus(MapStatusUpdateFactory.newLatLngBounds(builder.build()));
    }

    public abstract List<OverlayOptions> createOverlayOptions();
}
