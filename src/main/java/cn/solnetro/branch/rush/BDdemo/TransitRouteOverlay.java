package cn.solnetro.branch.rush.BDdemo;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.Polyline;
import com.baidu.mapapi.search.route.TransitRouteLine;

import java.util.List;

import cn.solnetro.branch.rush.OverlayManager;

/**
 * Draws one 公交 route: start and end markers and the line of its steps. Subclasses may give
 * their own start and end icons.
 */
public class TransitRouteOverlay extends OverlayManager {

    private TransitRouteLine routeLine;

    public TransitRouteOverlay(BaiduMap baiduMap) {
        super(baiduMap);
    }

    public void setData(TransitRouteLine routeLine) {
        this.routeLine = routeLine;
    }

    @Override
    public List<OverlayOptions> createOverlayOptions() {
        if (routeLine == null) {
            return null;
        }
        return RouteOverlaySupport.build(routeLine.getStarting(), routeLine.getTerminal(), routeLine.getAllStep(),
                getStartIcon(), getEndIcon(), 0xFFE08A1E);
    }

    /** The start marker's icon; null for the default one. */
    public BitmapDescriptor getStartIcon() {
        return null;
    }

    /** The end marker's icon; null for the default one. */
    public BitmapDescriptor getEndIcon() {
        return null;
    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        return false;
    }

    @Override
    public boolean onPolylineClick(Polyline polyline) {
        return false;
    }
}
