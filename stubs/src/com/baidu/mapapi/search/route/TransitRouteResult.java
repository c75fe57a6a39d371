// Stand-in for the Baidu Map SDK's search module (not served by Maven Central): the answer to a
// route search: an error code and the routes found.
package com.baidu.mapapi.search.route;

import com.baidu.mapapi.search.core.SearchResult;

import java.util.ArrayList;
import java.util.List;

public class TransitRouteResult extends SearchResult {

    private final List<TransitRouteLine> routeLines;
    private final SuggestAddrInfo suggestAddrInfo;

    public TransitRouteResult(ERRORNO error, List<TransitRouteLine> routeLines, SuggestAddrInfo suggestAddrInfo) {
        super(error);
        this.routeLines = routeLines == null ? new ArrayList<TransitRouteLine>() : routeLines;
        this.suggestAddrInfo = suggestAddrInfo;
    }

    public List<TransitRouteLine> getRouteLines() {
        return routeLines;
    }

    public SuggestAddrInfo getSuggestAddrInfo() {
        return suggestAddrInfo;
    }
}
