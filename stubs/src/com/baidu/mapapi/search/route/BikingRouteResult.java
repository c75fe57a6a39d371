// Stand-in for the Baidu Map SDK's search module (not served by Maven Central): the answer to a
// route search: an error code and the routes found.
package com.baidu.mapapi.search.route;

import com.baidu.mapapi.search.core.SearchResult;

import java.util.ArrayList;
import java.util.List;

public class BikingRouteResult extends SearchResult {

    private final List<BikingRouteLine> routeLines;
    private final SuggestAddrInfo suggestAddrInfo;

    public BikingRouteResult(ERRORNO error, List<BikingRouteLine> routeLines, SuggestAddrInfo suggestAddrInfo) {
        super(error);
        this.routeLines = routeLines == null ? new ArrayList<BikingRouteLine>() : routeLines;
        this.suggestAddrInfo = suggestAddrInfo;
    }

    public List<BikingRouteLine> getRouteLines() {
        return routeLines;
    }

    public SuggestAddrInfo getSuggestAddrInfo() {
        return suggestAddrInfo;
    }
}
