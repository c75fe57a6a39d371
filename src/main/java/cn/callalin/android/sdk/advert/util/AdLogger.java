package cn.callalin.android.sdk.advert.util;

import android.util.Log;

import cn.callalin.android.sdk.advert.egglog.DebugLogStore;

/**
 * Advert SDK log (info and log may also be called on an instance). Lines go to logcat and, while the debug flag of the egg panel is on, into
 * DebugLogStore grouped by ad space id (group 0 for lines without one), where EggLogDialog shows
 * them.
 */
public class AdLogger {
    private static final String TAG = "AdvertSdk";

    private final String owner;

    public AdLogger(Object owner) {
        if (owner instanceof Class) {
            this.owner = ((Class<?>) owner).getSimpleName();
        } else {
            this.owner = owner == null ? "" : owner.getClass().getSimpleName();
        }
    }

    public void logWarn(String msg) {
        write(Log.WARN, 0, 0, "[" + owner + "]" + msg);
    }

    public static void d(String msg) {
        write(Log.DEBUG, 0, 0, msg);
    }

    public static void debug(String msg) {
        write(Log.DEBUG, 0, 0, msg);
    }

    public static void debug(int adId, String msg) {
        write(Log.DEBUG, adId, 0, msg);
    }

    public static void debug(int adId, int subId, String msg) {
        write(Log.DEBUG, adId, subId, msg);
    }

    public static void info(String msg) {
        write(Log.INFO, 0, 0, msg);
    }

    public static void logInfo(String msg) {
        write(Log.INFO, 0, 0, msg);
    }

    public static void warn(String msg) {
        write(Log.WARN, 0, 0, msg);
    }

    public static void log(String msg) {
        write(Log.DEBUG, 0, 0, msg);
    }

    public static void log(int adId, String msg) {
        write(Log.DEBUG, adId, 0, msg);
    }

    public static void logDebug(String msg) {
        write(Log.DEBUG, 0, 0, msg);
    }

    public static void logDebug(int adId, String msg) {
        write(Log.DEBUG, adId, 0, msg);
    }

    public static void logError(String msg) {
        write(Log.ERROR, 0, 0, msg);
    }

    public static void logError(int adId, String msg) {
        write(Log.ERROR, adId, 0, msg);
    }

    public static void logEvent(int adId, int advertId, String msg) {
        write(Log.DEBUG, adId, advertId, msg);
    }

    public static void logItem(int adId, int advertId, String msg) {
        write(Log.DEBUG, adId, advertId, msg);
    }

    public static void logFilter(int adId, String msg) {
        write(Log.DEBUG, adId, 0, "[filter]" + msg);
    }

    public static void logRecord(int adId, String msg) {
        write(Log.DEBUG, adId, 0, "[record]" + msg);
    }

    public static void logVisible(int adId, String msg) {
        write(Log.DEBUG, adId, 0, "[visible]" + msg);
    }

    public static void logMeasure(String msg) {
        write(Log.VERBOSE, 0, 0, msg);
    }

    private static void write(int priority, int adId, int subId, String msg) {
        if (msg == null) {
            return;
        }
        Log.println(priority, TAG, msg);
        try {
            if (DebugLogStore.getInstance().isDebugEnabled()) {
                DebugLogStore.getInstance().appendLog(adId, subId, msg);
            }
        } catch (Exception e) {
            // no application yet: logcat only
        }
    }
}
