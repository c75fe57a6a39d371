package cn.solnetro.branch.rush.guard;

import android.content.pm.PackageManager;
import android.net.Uri;

import cn.callalin.android.core.config.AppConfig;

/**
 * Opens a driving route to the customer in the Baidu Maps app when it is installed, or in Baidu's
 * web route page otherwise (Baidu Maps' URI interface).
 */
public final class NaviHelper {

    private static final String BAIDU_MAP_PACKAGE = "com.baidu.BaiduMap";

    private NaviHelper() {
    }

    public static boolean isBaiduMapInstalled() {
        try {
            AppConfig.getApplication().getPackageManager().getPackageInfo(BAIDU_MAP_PACKAGE, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /** An intent URI for the Baidu Maps app, read by Intent.parseUri. */
    public static String buildBaiduMapUri(String startLatitude, String startLongitude, String startName,
                                          String endLatitude, String endLongitude, String endName,
                                          String city, String appId) {
        return "intent://map/direction?origin=latlng:" + startLatitude + "," + startLongitude
                + "|name:" + Uri.encode(startName)
                + "&destination=latlng:" + endLatitude + "," + endLongitude + "|name:" + Uri.encode(endName)
                + "&mode=driving&region=" + Uri.encode(city) + "&src=" + Uri.encode(appId)
                + "#Intent;scheme=bdapp;package=" + BAIDU_MAP_PACKAGE + ";end";
    }

    /** The web route page, for any browser. */
    public static String buildWebMapUri(String startLatitude, String startLongitude, String startName,
                                        String endLatitude, String endLongitude, String endName,
                                        String city, String sourceName) {
        return "http://api.map.baidu.com/direction?origin=latlng:" + startLatitude + "," + startLongitude
                + "|name:" + Uri.encode(startName)
                + "&destination=latlng:" + endLatitude + "," + endLongitude + "|name:" + Uri.encode(endName)
                + "&mode=driving&region=" + Uri.encode(city) + "&output=html&src=" + Uri.encode(sourceName);
    }
}
