package cn.callalin.android.core.utils;

/**
 * 应用名与版本名
 */
public class DeviceInfo {

    private DeviceInfo() {
    }

    public static String getAppName() {
        return DeviceUtils.getAppName();
    }

    public static String getVersionName() {
        return DeviceUtils.getVersionName();
    }
}
