// Stand-in for the Baidu Map SDK's search module (not served by Maven Central): the app only makes
// and releases a place search; nothing else of it is used.
package com.baidu.mapapi.search.poi;

public class PoiSearch {

    private boolean destroyed;

    private PoiSearch() {
    }

    public static PoiSearch newInstance() {
        return new PoiSearch();
    }

    public void destroy() {
        destroyed = true;
    }

    public boolean isDestroyed() {
        return destroyed;
    }
}
