// Stand-in for the Baidu Map SDK's search module (not served by Maven Central): the candidate
// places offered when a route's ends were ambiguous.
package com.baidu.mapapi.search.route;

import java.util.ArrayList;
import java.util.List;

public class SuggestAddrInfo {

    private final List<String> suggestStartNode;
    private final List<String> suggestEndNode;

    public SuggestAddrInfo(List<String> suggestStartNode, List<String> suggestEndNode) {
        this.suggestStartNode = suggestStartNode == null ? new ArrayList<String>() : suggestStartNode;
        this.suggestEndNode = suggestEndNode == null ? new ArrayList<String>() : suggestEndNode;
    }

    public List<String> getSuggestStartNode() {
        return suggestStartNode;
    }

    public List<String> getSuggestEndNode() {
        return suggestEndNode;
    }
}
