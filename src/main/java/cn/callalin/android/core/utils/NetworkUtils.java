/*
 * Answers connectivity questions through the system ConnectivityManager and TelephonyManager,
 * obtained from the application context. It reports whether any network, the mobile network or
 * Wi-Fi is connected, gives a short label for the active network type and gives a one-letter
 * carrier code. The type label is "wifi", "g2", "g3" or "unknown". The carrier code is "M", "C",
 * "T", the upper-cased operator name, or "UNKOWN". Each call queries the services afresh; the only
 * state kept is the disabled flag.
 */
package cn.callalin.android.core.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import cn.callalin.android.core.config.AppConfig;

/**
 * 有关网络的处理以及查询的工具
 */
@SuppressWarnings({"UnusedDeclaration"})
public class NetworkUtils {
    // When true, isConnected reports a connection without asking the system; getNetworkType reads
    // it through isConnected.
    private static boolean disabled = false;

    public static boolean isConnected() {
        if (disabled) {
            return true;
        }

        ConnectivityManager connectivity = (ConnectivityManager) AppConfig.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Any exception from the query counts as not connected and is logged at debug level.
        try {
            NetworkInfo info = connectivity.getActiveNetworkInfo();
            return info != null && info.isConnected();
        } catch (Exception e) {
            LogUtils.debug("默认替换", e);
            return false;
        }
    }

    /**
     * 判断手机是否使用移动网络
     */
    public static boolean isMobileConnected() {
        ConnectivityManager cm = (ConnectivityManager) AppConfig.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // Checks the mobile network specifically, whichever network is currently active.
        NetworkInfo networkInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        return networkInfo != null && networkInfo.isConnected();
    }

    /**
     * 判断手机是否连接 WIFI 环境
     */
    public static boolean isWifiConnected() {
        ConnectivityManager connectivity = (ConnectivityManager) AppConfig.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivity != null) {
            NetworkInfo info = null;
            try {
                // An exception leaves info null, so the result is false.
                info = connectivity.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            } catch (Exception e) {
                LogUtils.debug("默认替换", e);
            }
            return (info != null) && info.isConnected();
        }
        return false;
    }

    public static String getNetworkType() {
        // A missing active network, or no connection, yields "unknown".
        if (isConnected()) {
            ConnectivityManager manager = (ConnectivityManager) AppConfig.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo networkInfo = manager.getActiveNetworkInfo();
            if (networkInfo != null) {
                if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                    return "wifi";
                } else if (networkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
                    // Unknown subtypes and the listed 2G technologies give "g2", and the listed 3G
                    // ones give "g3". Any subtype not listed, such as LTE, also falls to the
                    // default "g2".
                    switch (networkInfo.getSubtype()) {
                        case TelephonyManager.NETWORK_TYPE_UNKNOWN:
                        case TelephonyManager.NETWORK_TYPE_1xRTT: // ~ 50-100 kbps
                        case TelephonyManager.NETWORK_TYPE_CDMA: // ~ 14-64 kbps
                        case TelephonyManager.NETWORK_TYPE_EDGE: // ~ 50-100 kbps
                        case TelephonyManager.NETWORK_TYPE_GPRS: // ~ 100 kbps
                            return "g2"; // 2G
                        case TelephonyManager.NETWORK_TYPE_EVDO_0: // ~ 400-1000 kbps
                        case TelephonyManager.NETWORK_TYPE_EVDO_B: // ~ 5 Mbps
                        case TelephonyManager.NETWORK_TYPE_HSDPA: // ~ 2-14 Mbps
                        case TelephonyManager.NETWORK_TYPE_HSPA: // ~ 700-1700 kbps
                        case TelephonyManager.NETWORK_TYPE_HSUPA: // ~ 1-23 Mbps
                        case TelephonyManager.NETWORK_TYPE_EVDO_A: // ~ 600-1400 kbps
                        case TelephonyManager.NETWORK_TYPE_UMTS: // ~ 400-7000 kbps
                        case TelephonyManager.NETWORK_TYPE_IDEN:
                            return "g3"; // 3G
                        default:
                            return "g2";
                    }
                } else {
                    // Active networks that are neither Wi-Fi nor mobile, such as Ethernet, give
                    // "unknown".
                    return "unknown";
                }
            }
        }
        return "unknown";
    }

    public static String getOperatorCode() {
        TelephonyManager manager = (TelephonyManager) AppConfig.getApplication().getSystemService(Context.TELEPHONY_SERVICE);
        String value = manager.getNetworkOperatorName();
        if (value != null) {
            // Upper-casing with a fixed English locale lets "China Mobile" match the key "CHINA
            // MOBILE" whatever the device language; the Chinese keys are unaffected.
            value = value.toUpperCase(Locale.ENGLISH);
            Map<String, String> mapping = new HashMap<String, String>();
            mapping.put("CHINA MOBILE", "M");  // 中国移动 : M, 中国联通 : C, 中国电信 : T
            mapping.put("中国移动", "M");
            mapping.put("CMCC", "M");

            mapping.put("CHINA UNICOM", "C");
            mapping.put("中国联通", "C");

            mapping.put("CHINA TELECOM", "T");
            mapping.put("中国电信", "T");

            String code = mapping.get(value);
            if (code == null) {
                // When the name is not in the table, the subscriber ID prefix decides. If that ID
                // is null or matches no prefix, the upper-cased operator name itself is returned.
                String imsi = manager.getSubscriberId();
                if (imsi != null) {
                    if (imsi.startsWith("46000") || imsi.startsWith("46002")) {
                        code = "M";
                    } else if (imsi.startsWith("46001")) {
                        code = "C";
                    } else if (imsi.startsWith("46003")) {
                        code = "T";
                    }
                }
                if (code == null) {
                    code = value;
                }
            }
            return code;
        } else {
            // Returned only when the operator name is null.
            return "UNKOWN";
        }
    }
}
