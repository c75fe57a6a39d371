// Stand-in for the Umeng analytics SDK (not served by Maven Central): MobclickAgent records page
// views, sessions, events and the signed-in profile in memory (logged when UMConfigure's log is
// on); nothing is sent anywhere.
package com.umeng.analytics;

import android.content.Context;
import android.util.Log;

import com.umeng.commonsdk.UMConfigure;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class MobclickAgent {

    private static final String TAG = "MobclickAgent";

    private static boolean activityDurationTrack = true;
    /** Pages started and not yet ended, with their start time (ms). */
    private static final Map<String, Long> openPages = new LinkedHashMap<>();
    /** Total time (ms) per page name, summed over ended views. */
    private static final Map<String, Long> pageDurations = new HashMap<>();
    private static final Map<String, Integer> eventCounts = new HashMap<>();
    private static final List<String> resumedContexts = new ArrayList<>();
    private static String profileId;

    public static synchronized void openActivityDurationTrack(boolean enabled) {
        activityDurationTrack = enabled;
    }

    public static synchronized boolean isActivityDurationTrack() {
        return activityDurationTrack;
    }

    public static synchronized void onResume(Context context) {
        String name = context.getClass().getName();
        resumedContexts.add(name);
        if (activityDurationTrack) {
            openPages.put(name, System.currentTimeMillis());
        }
        log("onResume " + name);
    }

    public static synchronized void onPause(Context context) {
        String name = context.getClass().getName();
        resumedContexts.remove(name);
        if (activityDurationTrack) {
            endPage(name);
        }
        log("onPause " + name);
    }

    public static synchronized void onPageStart(String pageName) {
        openPages.put(pageName, System.currentTimeMillis());
        log("onPageStart " + pageName);
    }

    public static synchronized void onPageEnd(String pageName) {
        endPage(pageName);
        log("onPageEnd " + pageName);
    }

    public static synchronized void onEvent(Context context, String eventId) {
        Integer count = eventCounts.get(eventId);
        eventCounts.put(eventId, count == null ? 1 : count + 1);
        log("onEvent " + eventId);
    }

    public static synchronized void onEvent(Context context, String eventId, String label) {
        Integer count = eventCounts.get(eventId);
        eventCounts.put(eventId, count == null ? 1 : count + 1);
        log("onEvent " + eventId + " " + label);
    }

    public static synchronized void onProfileSignIn(String userId) {
        profileId = userId;
        log("onProfileSignIn " + userId);
    }

    public static synchronized void onProfileSignOff() {
        log("onProfileSignOff " + profileId);
        profileId = null;
    }

    public static synchronized String getProfileId() {
        return profileId;
    }

    public static synchronized int getEventCount(String eventId) {
        Integer count = eventCounts.get(eventId);
        return count == null ? 0 : count;
    }

    public static synchronized long getPageDuration(String pageName) {
        Long duration = pageDurations.get(pageName);
        return duration == null ? 0L : duration;
    }

    public static synchronized List<String> getOpenPages() {
        return Collections.unmodifiableList(new ArrayList<>(openPages.keySet()));
    }

    private static void endPage(String pageName) {
        Long start = openPages.remove(pageName);
        if (start != null) {
            long spent = Math.max(0L, System.currentTimeMillis() - start);
            Long total = pageDurations.get(pageName);
            pageDurations.put(pageName, total == null ? spent : total + spent);
        }
    }

    private static void log(String message) {
        if (UMConfigure.isLogEnabled()) {
            Log.d(TAG, message);
        }
    }
}
