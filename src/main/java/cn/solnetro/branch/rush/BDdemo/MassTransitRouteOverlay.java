package cn.solnetro.branch.rush.BDdemo;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.Polyline;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.route.MassTransitRouteLine;

import java.util.ArrayList;
import java.util.List;

import cn.solnetro.branch.rush.OverlayManager;

/**
 * Draws one cross-city transit route. Within one city each group of steps holds alternatives and
 * only the first of each is drawn; across cities every step of every group is drawn.
 */
public class MassTransitRouteOverlay extends OverlayManager {

    private MassTransitRouteLine routeLine;
    private boolean sameCity;

    public MassTransitRouteOverlay(BaiduMap baiduMap) {
        super(baiduMap);
    }

    public void setData(MassTransitRouteLine routeLine) {
        this.routeLine = routeLine;
    }

    public void setSameCity(boolean sameCity) {
        this.sameCity = sameCity;
    }

    @Override
    public List<OverlayOptions> createOverlayOptions() {
        if (routeLine == null) {
            return null;
        }
        List<LatLng[]> segments = new ArrayList<>();
        if (routeLine.getNewSteps() != null) {
            for (List<MassTransitRouteLine.TransitStep> group : routeLine.getNewSteps()) {
                for (MassTransitRouteLine.TransitStep step : group) {
                    segments.add(new LatLng[]{step.getStartLocation(), step.getEndLocation()});
                    if (sameCity) {
                        break;
                    }
                }
            }
        }
        return RouteOverlaySupport.build(
                routeLine.getStarting() == null ? null : routeLine.getStarting().getLocation(),
                routeLine.getTerminal() == null ? null : routeLine.getTerminal().getLocation(),
                segments, getStartIcon(), getEndIcon(), 0xFFE08A1E);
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
