// Stand-in for the Baidu Map SDK's search module (not served by Maven Central): the answer to a
// route search: an error code and the routes found.
package com.baidu.mapapi.search.route;

import com.baidu.mapapi.search.core.SearchResult;

import java.util.ArrayList;
import java.util.List;

public class DrivingRouteResult extends SearchResult {

    private final List<DrivingRouteLine> routeLines;
    private final SuggestAddrInfo suggestAddrInfo;

    public DrivingRouteResult(ERRORNO error, List<DrivingRouteLine> routeLines, SuggestAddrInfo suggestAddrInfo) {
        super(error);
        this.routeLines = routeLines == null ? new ArrayList<DrivingRouteLine>() : routeLines;
        this.suggestAddrInfo = suggestAddrInfo;
    }

    public List<DrivingRouteLine> getRouteLines() {
        return routeLines;
    }

    public SuggestAddrInfo getSuggestAddrInfo() {
        return suggestAddrInfo;
    }
}
