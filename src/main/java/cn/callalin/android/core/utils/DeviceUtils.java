/*
 * Static helpers that read device, display and installed-package facts from the Android framework,
 * mostly through the application returned by AppConfig.getApplication(). When something fails, the
 * error is caught and logged through LogUtils.debug. The method then returns a fallback such as
 * null, 0, an empty string or a fixed default instead of throwing. The real-width and real-height
 * methods share one API-level split built on isVersionAtLeast. getVersionName keeps its first
 * result in a static field for later calls.
 */
package cn.callalin.android.core.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Point;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Window;
import android.view.WindowManager;

import cn.callalin.android.core.config.AppConfig;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.UUID;

/**
 * 系统版本管理
 */
public class DeviceUtils {

    private static final String TAG = DeviceUtils.class.getName();

    /**
     * Holds the version name after the first getVersionName call; it stays null until then, and an
     * empty string means the lookup failed.
     */
    private static String cachedVersionName = null;

    private DeviceUtils() {
    }

    /**
     * True when the platform's SDK_INT is equal to or above the given API level; for example, on
     * API 17 a request for 16 or 17 is true and 18 is false.
     */
    public static boolean isVersionAtLeast(int version) {
        return getSdkVersion() >= version;
    }

    public static int getSdkVersion() {
        return android.os.Build.VERSION.SDK_INT;
    }


    /**
     * 通过反射设置 MIUI 状态栏的深色模式
     */
    public static void setStatusBarDarkMode(
            boolean darkmode, Activity activity) {
        // Looks up a vendor-specific LayoutParams class by name, reads its static dark-mode flag
        // and calls setExtraFlags(value, mask) on the window's class. Passing the flag as both
        // value and mask sets it, and passing 0 with the same mask clears it. Where that class or
        // method does not exist, the reflection throws and the catch only logs, so the call has no
        // effect.
        Class<? extends Window> clazz = activity.getWindow().getClass();
        try {
            Class layoutParams =
                    Class.forName("android.view.MiuiWindowManager$LayoutParams");
            Field field =
                    layoutParams.getField("EXTRA_FLAG_STATUS_BAR_DARK_MODE");
            int darkModeFlag = field.getInt(layoutParams);
            Method extraFlagField = clazz.getMethod("setExtraFlags", int.class,
                    int.class);
            extraFlagField.invoke(activity.getWindow(), darkmode ? darkModeFlag
                    : 0, darkModeFlag);
        } catch (Exception e) {
            LogUtils.debug("默认替换", e);
        }
    }

    public static String getMiuiVersionName() {
        BufferedReader bufferedReader = null;
        try {
            String line;
            // Runs the getprop shell command and returns the first line of its output, or null
            // when the command fails with IOException or prints nothing; the reader is closed in
            // every case.
            java.lang.Process process = Runtime.getRuntime().exec(
                    "getprop ro.miui.ui.version.name");
            bufferedReader = new BufferedReader(new InputStreamReader(process
                    .getInputStream()), 1024);
            line = bufferedReader.readLine();
            return line;
        } catch (IOException e) {
            LogUtils.debug("默认替换", e);
        } finally {
            IoUtils.closeQuietly(bufferedReader);
        }
        return null;
    }

    public static String getDeviceId() {
        String deviceId = null;
        // Any failure, such as a missing permission, leaves deviceId null, so the fixed fallback
        // "123" is returned; a null or blank id is replaced the same way.
        try {
            TelephonyManager telephonyManager = (TelephonyManager) AppConfig.getApplication()
                    .getSystemService(Context.TELEPHONY_SERVICE);
            deviceId = telephonyManager.getDeviceId();
        } catch (Exception e) {
            // 获取失败时使用下面的默认值
        }
        return StringUtils.isEmpty(deviceId) ? "123" : deviceId;
    }

    /**
     * @return 去掉连字符的随机 UUID
     */
    public static String generateUuid() {
        return UUID.randomUUID().toString().replace("-", "");
    }

    public static String getMacAddress(Context context) {
        // Returns null when there is no Wi-Fi service, when reading the connection info throws, or
        // when no connection info is available.
        WifiManager wm = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        if (wm == null) {
            return null;
        }
        WifiInfo wi = null;
        try {
            wi = wm.getConnectionInfo();
        } catch (Exception e) {
            LogUtils.debug("默认替换", e);
        }
        String mac = null;
        if (wi != null) {
            mac = wi.getMacAddress();
        }
        return mac;
    }


    public static String getVersionName() {
        // The first call resolves the name through getPackageInfo; a missing package is cached as
        // an empty string so later calls do not repeat the lookup.
        if (cachedVersionName == null) {
            PackageInfo pi = getPackageInfo(AppConfig.getApplication().getPackageName(), 0);
            if (pi != null) {
                cachedVersionName = pi.versionName;
            } else {
                cachedVersionName = "";
            }
        }
        return cachedVersionName;
    }


    public static PackageInfo getPackageInfo(String packageName, int flags) {
        PackageManager pm = AppConfig.getApplication().getPackageManager();
        PackageInfo pi = null;
        // Returns null for an unknown package name or when the package manager throws a runtime
        // exception; both cases are only logged.
        try {
            pi = pm.getPackageInfo(packageName, flags);
        } catch (PackageManager.NameNotFoundException e) {
            LogUtils.debug("默认替换", e);
        } catch (RuntimeException e) {
            LogUtils.debug("默认替换", e);
        }
        return pi;
    }


    /**
     * @return 屏幕的真实高度（包含虚拟按键）
     */
    @SuppressLint("NewApi")
    public static int getRealHeight(WindowManager windowManager) {
        Display display = windowManager.getDefaultDisplay();
        // Picks one of three sources by API level: reflection on getRawHeight for 14 to 16,
        // getRealSize for 17 and above, and getMetrics below 14. Only the reflective branch can
        // fall through to the end, so 0 means that call failed.
        if (isVersionAtLeast(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
                && !isVersionAtLeast(Build.VERSION_CODES.JELLY_BEAN_MR1)) {
            try {
                Method mGetRawHeight = Display.class.getMethod("getRawHeight");
                return (Integer) mGetRawHeight.invoke(display);
            } catch (Exception e) {
                LogUtils.debug("默认替换", e);
            }
        } else if (isVersionAtLeast(Build.VERSION_CODES.JELLY_BEAN_MR1)) {
            Point size = new Point();
            display.getRealSize(size);
            return size.y;
        } else {
            DisplayMetrics metrics = new DisplayMetrics();
            display.getMetrics(metrics);
            return metrics.heightPixels;
        }
        return 0;
    }


    /**
     * @return 屏幕的真实宽度（包含虚拟按键）
     */
    @SuppressLint("NewApi")
    public static int getRealWidth(WindowManager windowManager) {
        Display display = windowManager.getDefaultDisplay();
        // Uses the same API-level split as getRealHeight but returns the x size; it returns 0 only
        // when the reflective getRawWidth call fails on API 14 to 16.
        if (isVersionAtLeast(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
                && !isVersionAtLeast(Build.VERSION_CODES.JELLY_BEAN_MR1)) {
            try {
                Method mGetRawWidth = Display.class.getMethod("getRawWidth");
                return (Integer) mGetRawWidth.invoke(display);
            } catch (Exception e) {
                LogUtils.debug("默认替换", e);
            }
        } else if (isVersionAtLeast(Build.VERSION_CODES.JELLY_BEAN_MR1)) {
            Point size = new Point();
            display.getRealSize(size);
            return size.x;
        } else {
            DisplayMetrics metrics = new DisplayMetrics();
            display.getMetrics(metrics);
            return metrics.widthPixels;
        }
        return 0;
    }

    /**
     * 获取系统状态栏高度
     */
    public static int getStatusBarHeight() {
        // Resolves the platform's status_bar_height dimension by name from the system resources
        // and converts it to whole pixels.
        return Resources.getSystem().getDimensionPixelSize(
                Resources.getSystem().getIdentifier("status_bar_height", "dimen", "android"));
    }

    /**
     * 获取系统构建 ID
     */
    public static String getBuildId() {
        return android.os.Build.ID;
    }

    /**
     * 获取手机型号
     */
    public static String getDeviceModel() {
        return android.os.Build.MODEL;
    }

    /**
     * 获取应用的名称
     */
    public static String getAppName() {
        String appName = "";
        try {
            // Loads the application label from its ApplicationInfo and converts it with
            // String.valueOf; any exception leaves the empty string.
            appName = String.valueOf(AppConfig.getApplication().getPackageManager()
                    .getApplicationInfo(AppConfig.getApplication().getPackageName(), PackageManager.GET_META_DATA)
                    .loadLabel(AppConfig.getApplication().getPackageManager()));
        } catch (Exception e) {
            LogUtils.debug("默认替换", e);
        }
        return appName;
    }

    /**
     * 获取应用的配置信息
     */
    public static Bundle getAppMetaData() {
        Bundle appBundle = null;
        try {
            // The result is null when the package is not found or when the manifest declares no
            // meta-data.
            appBundle = AppConfig.getApplication().getPackageManager().getApplicationInfo(
                    AppConfig.getApplication().getPackageName(), PackageManager.GET_META_DATA).metaData;
        } catch (PackageManager.NameNotFoundException e) {
            LogUtils.debug("默认替换", e);
        }
        return appBundle;
    }
}
