// Stand-in for the Baidu Map SDK (not served by Maven Central): a change to a map's status, made by
// MapStatusUpdateFactory and applied by BaiduMap.setMapStatus.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;

public final class MapStatusUpdate {

    private static final int TILE_SIZE = 256;

    private final MapStatus status;
    private final LatLng target;
    private final Float zoom;
    private final LatLngBounds bounds;

    MapStatusUpdate(MapStatus status, LatLng target, Float zoom, LatLngBounds bounds) {
        this.status = status;
        this.target = target;
        this.zoom = zoom;
        this.bounds = bounds;
    }

    /**
     * Applies this change to the current status. Bounds are centred and, when the view has a size,
     * zoomed to the largest level at which they fit (web-mercator tiles of 256 px).
     */
    MapStatus applyTo(MapStatus current, int viewWidth, int viewHeight) {
        MapStatus.Builder builder = new MapStatus.Builder(current);
        if (status != null) {
            return status;
        }
        if (target != null) {
            builder.target(target);
        }
        if (zoom != null) {
            builder.zoom(clampZoom(zoom));
        }
        if (bounds != null && bounds.northeast != null) {
            builder.target(bounds.getCenter());
            if (viewWidth > 0 && viewHeight > 0) {
                builder.zoom(fitZoom(bounds, viewWidth, viewHeight));
            }
        }
        return builder.build();
    }

    static float clampZoom(float zoom) {
        return Math.max(BaiduMap.MIN_ZOOM, Math.min(BaiduMap.MAX_ZOOM, zoom));
    }

    private static float fitZoom(LatLngBounds bounds, int width, int height) {
        double lngSpan = bounds.northeast.longitude - bounds.southwest.longitude;
        double ySpan = mercatorY(bounds.northeast.latitude) - mercatorY(bounds.southwest.latitude);
        double zoomX = lngSpan <= 0 ? BaiduMap.MAX_ZOOM : log2(width * 360.0 / (TILE_SIZE * lngSpan));
        double zoomY = ySpan <= 0 ? BaiduMap.MAX_ZOOM : log2(height * 2 * Math.PI / (TILE_SIZE * ySpan));
        return clampZoom((float) Math.floor(Math.min(zoomX, zoomY)));
    }

    private static double mercatorY(double latitude) {
        double lat = Math.max(-85.0, Math.min(85.0, latitude));
        double rad = Math.toRadians(lat);
        return Math.log(Math.tan(Math.PI / 4 + rad / 2));
    }

    private static double log2(double value) {
        return Math.log(value) / Math.log(2);
    }
}
