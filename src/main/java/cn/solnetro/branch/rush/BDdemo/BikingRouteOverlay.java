package cn.solnetro.branch.rush.BDdemo;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.search.route.BikingRouteLine;

/**
 * Draws one 骑行 route: start and end markers and the line of its steps. Subclasses may give
 * their own start and end icons.
 */
public class BikingRouteOverlay extends StepRouteOverlay<BikingRouteLine> {

    public BikingRouteOverlay(BaiduMap baiduMap) {
        super(baiduMap, 0xFF8E44AD);
    }
}
