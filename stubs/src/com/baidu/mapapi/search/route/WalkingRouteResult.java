// Stand-in for the Baidu Map SDK's search module (not served by Maven Central): the answer to a
// route search: an error code and the routes found.
package com.baidu.mapapi.search.route;

import com.baidu.mapapi.search.core.SearchResult;

import java.util.ArrayList;
import java.util.List;

public class WalkingRouteResult extends SearchResult {

    private final List<WalkingRouteLine> routeLines;
    private final SuggestAddrInfo suggestAddrInfo;

    public WalkingRouteResult(ERRORNO error, List<WalkingRouteLine> routeLines, SuggestAddrInfo suggestAddrInfo) {
        super(error);
        this.routeLines = routeLines == null ? new ArrayList<WalkingRouteLine>() : routeLines;
        this.suggestAddrInfo = suggestAddrInfo;
    }

    public List<WalkingRouteLine> getRouteLines() {
        return routeLines;
    }

    public SuggestAddrInfo getSuggestAddrInfo() {
        return suggestAddrInfo;
    }
}
