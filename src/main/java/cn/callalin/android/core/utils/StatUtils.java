/*
 * Thin static wrappers that forward events and page start and end calls to StatTracker.
 */
package cn.callalin.android.core.utils;

import android.content.Context;

import cn.callalin.android.core.stat.oort.tracker.StatTracker;

import java.util.Map;

public class StatUtils {

    /**
     * Sends the event with no properties and a duration of 0.
     */
    public static void logEvent(String event, String label) {
        StatTracker.track(event, label, null, 0L);
    }

    public static void logEventWithDuration(String event, String label, Map<String, Object> properties,
                                     long duration) {
        StatTracker.track(event, label, properties, duration);
    }

    public static void logPageStart(Context context, String label) {
        // The overloads without a properties map pass null properties to StatTracker.
        logPageStart(context, label, null);
    }

    public static void logPageStart(Context context, String label, Map<String, Object> properties) {
        StatTracker.pageStart(context, label, properties);
    }

    public static void logPageEnd(Context context, String label) {
        StatTracker.pageEnd(context, label, null);
    }

    public static void logPageEnd(Context context, String label, Map<String, Object> properties) {
        StatTracker.pageEnd(context, label, properties);
    }


}
