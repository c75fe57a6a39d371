package cn.solnetro.branch.rush.BDdemo;

import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.PolylineOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.RouteNode;
import com.baidu.mapapi.search.core.RouteStep;

import java.util.ArrayList;
import java.util.List;

import cn.solnetro.branch.R;

/**
 * What the route overlays share: the start and end markers (the overlay's own icons, or the
 * default ones when it gives none) and one line per step, from where the step begins to where it
 * ends.
 */
final class RouteOverlaySupport {

    private RouteOverlaySupport() {
    }

    static List<OverlayOptions> build(RouteNode starting, RouteNode terminal, List<? extends RouteStep> steps,
                                      BitmapDescriptor startIcon, BitmapDescriptor endIcon, int color) {
        List<LatLng[]> segments = new ArrayList<>();
        if (steps != null) {
            for (RouteStep step : steps) {
                if (step.getEntrance() != null && step.getExit() != null) {
                    segments.add(new LatLng[]{step.getEntrance().getLocation(), step.getExit().getLocation()});
                }
            }
        }
        return build(starting == null ? null : starting.getLocation(), terminal == null ? null : terminal.getLocation(),
                segments, startIcon, endIcon, color);
    }

    static List<OverlayOptions> build(LatLng start, LatLng end, List<LatLng[]> segments,
                                      BitmapDescriptor startIcon, BitmapDescriptor endIcon, int color) {
        List<OverlayOptions> options = new ArrayList<>();
        for (LatLng[] segment : segments) {
            if (segment[0] != null && segment[1] != null) {
                List<LatLng> points = new ArrayList<>();
                points.add(segment[0]);
                points.add(segment[1]);
                options.add(new PolylineOptions().points(points).color(color).width(10));
            }
        }
        if (start != null) {
            options.add(new MarkerOptions().position(start).zIndex(10)
                    .icon(startIcon != null ? startIcon : BitmapDescriptorFactory.fromResource(R.drawable.rush_route_start)));
        }
        if (end != null) {
            options.add(new MarkerOptions().position(end).zIndex(10)
                    .icon(endIcon != null ? endIcon : BitmapDescriptorFactory.fromResource(R.drawable.rush_route_end)));
        }
        return options;
    }
}
