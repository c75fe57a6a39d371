package cn.solnetro.branch.rush.BDdemo;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.search.route.TransitRouteLine;

/**
 * Draws one 公交 route: start and end markers and the line of its steps. Subclasses may give
 * their own start and end icons.
 */
public class TransitRouteOverlay extends StepRouteOverlay<TransitRouteLine> {

    public TransitRouteOverlay(BaiduMap baiduMap) {
        super(baiduMap, 0xFFE08A1E);
    }
}
