// Stand-in for the Baidu Location SDK (not served by Maven Central): one position fix, as the
// platform's location provider reported it (WGS84 coordinates; no address lookup is done).
package com.baidu.location;

public class BDLocation {

    private final double latitude;
    private final double longitude;
    private final float radius;
    private final long time;
    private final String provider;
    private final String coorType;

    public BDLocation(double latitude, double longitude, float radius, long time, String provider, String coorType) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.radius = radius;
        this.time = time;
        this.provider = provider;
        this.coorType = coorType;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public float getRadius() {
        return radius;
    }

    public long getTime() {
        return time;
    }

    public String getProvider() {
        return provider;
    }

    public String getCoorType() {
        return coorType;
    }
}
