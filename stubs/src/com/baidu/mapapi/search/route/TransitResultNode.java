// Stand-in for the Baidu Map SDK's search module (not served by Maven Central): an end of a
// cross-city route, with its city.
package com.baidu.mapapi.search.route;

import com.baidu.mapapi.model.LatLng;

public class TransitResultNode {

    private final int cityId;
    private final String cityName;
    private final LatLng location;

    public TransitResultNode(int cityId, String cityName, LatLng location) {
        this.cityId = cityId;
        this.cityName = cityName;
        this.location = location;
    }

    public int getCityId() {
        return cityId;
    }

    public String getCityName() {
        return cityName;
    }

    public LatLng getLocation() {
        return location;
    }
}
