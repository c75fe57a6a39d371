package cn.callalin.android.message.statistics;

import android.os.SystemClock;

import cn.callalin.android.core.utils.StatUtils;

/**
 * Events of the message centre, logged under the "message" group. isClickBlocked swallows a tap
 * that follows the previous one too closely (a double tap opening a screen twice).
 */
public class EventStatistics {
    private static final long CLICK_INTERVAL_MS = 500;
    private static long lastClickTime;

    public static void onEvent(String event) {
        StatUtils.logEvent("message", event);
    }

    public static synchronized boolean isClickBlocked() {
        long now = SystemClock.elapsedRealtime();
        boolean blocked = lastClickTime > 0 && now - lastClickTime < CLICK_INTERVAL_MS;
        lastClickTime = now;
        return blocked;
    }
}
