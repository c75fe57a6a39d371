package cn.solnetro.branch.rush.BDdemo;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.search.route.WalkingRouteLine;

/**
 * Draws one 步行 route: start and end markers and the line of its steps. Subclasses may give
 * their own start and end icons.
 */
public class WalkingRouteOverlay extends StepRouteOverlay<WalkingRouteLine> {

    public WalkingRouteOverlay(BaiduMap baiduMap) {
        super(baiduMap, 0xFF2DA84E);
    }
}
