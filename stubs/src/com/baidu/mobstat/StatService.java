// Stand-in for the Baidu Mob Stat SDK (not served by Maven Central): StatService keeps its settings,
// open pages, page times and event counts in memory; nothing is sent anywhere.
package com.baidu.mobstat;

import android.content.Context;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class StatService {

    private static final String TAG = "StatService";

    private static String appKey;
    private static boolean debugOn;
    private static int sessionTimeoutSeconds = 30;
    private static SendStrategyEnum sendStrategy = SendStrategyEnum.APP_START;
    private static int sendInterval;
    private static boolean sendOnlyWifi;
    private static final Map<String, Long> openPages = new HashMap<>();
    private static final Map<String, Long> pageDurations = new HashMap<>();
    private static final Map<String, Integer> eventCounts = new HashMap<>();
    private static final Map<String, Long> eventDurations = new HashMap<>();

    public static synchronized void setAppKey(String key) {
        appKey = key;
    }

    public static synchronized String getAppKey() {
        return appKey;
    }

    public static synchronized void setDebugOn(boolean on) {
        debugOn = on;
    }

    public static synchronized void setSessionTimeOut(int seconds) {
        sessionTimeoutSeconds = seconds;
    }

    public static synchronized int getSessionTimeOut() {
        return sessionTimeoutSeconds;
    }

    public static synchronized void setSendLogStrategy(Context context, SendStrategyEnum strategy, int interval, boolean onlyWifi) {
        sendStrategy = strategy;
        sendInterval = interval;
        sendOnlyWifi = onlyWifi;
    }

    public static synchronized SendStrategyEnum getSendLogStrategy() {
        return sendStrategy;
    }

    public static synchronized void onPageStart(Context context, String pageName) {
        openPages.put(pageName, System.currentTimeMillis());
        log("onPageStart " + pageName);
    }

    public static synchronized void onPageEnd(Context context, String pageName) {
        Long start = openPages.remove(pageName);
        if (start != null) {
            long spent = Math.max(0L, System.currentTimeMillis() - start);
            Long total = pageDurations.get(pageName);
            pageDurations.put(pageName, total == null ? spent : total + spent);
        }
        log("onPageEnd " + pageName);
    }

    public static synchronized void onEvent(Context context, String eventId, String label) {
        String key = eventId + "|" + label;
        Integer count = eventCounts.get(key);
        eventCounts.put(key, count == null ? 1 : count + 1);
        log("onEvent " + key);
    }

    public static synchronized void onEventDuration(Context context, String eventId, String label, long duration) {
        String key = eventId + "|" + label;
        Long total = eventDurations.get(key);
        eventDurations.put(key, total == null ? duration : total + duration);
        log("onEventDuration " + key + " " + duration);
    }

    public static synchronized int getEventCount(String eventId, String label) {
        Integer count = eventCounts.get(eventId + "|" + label);
        return count == null ? 0 : count;
    }

    public static synchronized long getPageDuration(String pageName) {
        Long total = pageDurations.get(pageName);
        return total == null ? 0L : total;
    }

    private static void log(String message) {
        if (debugOn) {
            Log.d(TAG, message);
        }
    }
}
