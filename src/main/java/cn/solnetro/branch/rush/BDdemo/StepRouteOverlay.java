package cn.solnetro.branch.rush.BDdemo;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.Polyline;
import com.baidu.mapapi.search.core.RouteLine;
import com.baidu.mapapi.search.core.RouteStep;

import java.util.List;

import cn.solnetro.branch.rush.OverlayManager;

/**
 * Draws one route made of steps: start and end markers and the line of its steps, in the route
 * kind's colour. Subclasses may give their own start and end icons.
 */
public class StepRouteOverlay<L extends RouteLine<? extends RouteStep>> extends OverlayManager {

    private final int color;
    private L routeLine;

    StepRouteOverlay(BaiduMap baiduMap, int color) {
        super(baiduMap);
        this.color = color;
    }

    public void setData(L routeLine) {
        this.routeLine = routeLine;
    }

    @Override
    public List<OverlayOptions> createOverlayOptions() {
        if (routeLine == null) {
            return null;
        }
        return RouteOverlaySupport.build(routeLine.getStarting(), routeLine.getTerminal(), routeLine.getAllStep(),
                getStartIcon(), getEndIcon(), color);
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
