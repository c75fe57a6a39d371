// Stand-in for the Baidu Map SDK's search module (not served by Maven Central): the answer to a
// route search: an error code and the routes found.
package com.baidu.mapapi.search.route;

import com.baidu.mapapi.search.core.SearchResult;

import java.util.ArrayList;
import java.util.List;

public class MassTransitRouteResult extends SearchResult {

    private final List<MassTransitRouteLine> routeLines;
    private final SuggestAddrInfo suggestAddrInfo;
    private TransitResultNode origin;
    private TransitResultNode destination;

    public MassTransitRouteResult(ERRORNO error, List<MassTransitRouteLine> routeLines, SuggestAddrInfo suggestAddrInfo) {
        super(error);
        this.routeLines = routeLines == null ? new ArrayList<MassTransitRouteLine>() : routeLines;
        this.suggestAddrInfo = suggestAddrInfo;
    }

    public List<MassTransitRouteLine> getRouteLines() {
        return routeLines;
    }

    public TransitResultNode getOrigin() {
        return origin;
    }

    public void setOrigin(TransitResultNode origin) {
        this.origin = origin;
    }

    public TransitResultNode getDestination() {
        return destination;
    }

    public void setDestination(TransitResultNode destination) {
        this.destination = destination;
    }

    public SuggestAddrInfo getSuggestAddrInfo() {
        return suggestAddrInfo;
    }
}
