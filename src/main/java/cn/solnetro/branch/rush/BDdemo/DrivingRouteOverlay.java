package cn.solnetro.branch.rush.BDdemo;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.search.route.DrivingRouteLine;

/**
 * Draws one 驾车 route: start and end markers and the line of its steps. Subclasses may give
 * their own start and end icons.
 */
public class DrivingRouteOverlay extends StepRouteOverlay<DrivingRouteLine> {

    public DrivingRouteOverlay(BaiduMap baiduMap) {
        super(baiduMap, 0xFF3A6FD8);
    }
}
