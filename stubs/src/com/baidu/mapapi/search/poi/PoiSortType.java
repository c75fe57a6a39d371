// Stand-in for the Baidu Map SDK's search module (not served by Maven Central): how nearby places
// are ordered.
package com.baidu.mapapi.search.poi;

public enum PoiSortType {
    comprehensive,
    distance_from_near_to_far
}
