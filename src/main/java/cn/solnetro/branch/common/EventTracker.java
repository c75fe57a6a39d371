package cn.solnetro.branch.common;

import android.content.Context;
import android.text.TextUtils;

import com.umeng.analytics.MobclickAgent;

/**
 * The app's statistics calls, sent to Umeng: click events (event id, label, count) and page
 * starts/ends. All forms callers use (track, trackClick, trackEvent, onEvent) record the same event.
 */
public class EventTracker {

    /** Records the event {@code count} times; the label is kept with the event id for Umeng. */
    public static void onEvent(Context context, String eventId, String label, int count) {
        if (context == null || TextUtils.isEmpty(eventId)) {
            return;
        }
        for (int i = 0; i < count; i++) {
            if (TextUtils.isEmpty(label)) {
                MobclickAgent.onEvent(context, eventId);
            } else {
                MobclickAgent.onEvent(context, eventId, label);
            }
        }
    }

    public static void track(Context context, String eventId, String label, int count) {
        onEvent(context, eventId, label, count);
    }

    public static void trackClick(Context context, String eventId, String label, int count) {
        onEvent(context, eventId, label, count);
    }

    public static void trackEvent(Context context, String eventId, String label, int count) {
        onEvent(context, eventId, label, count);
    }

    public static void onPageStart(Context context, String pageName) {
        if (!TextUtils.isEmpty(pageName)) {
            MobclickAgent.onPageStart(pageName);
        }
    }

    public static void onPageEnd(Context context, String pageName) {
        if (!TextUtils.isEmpty(pageName)) {
            MobclickAgent.onPageEnd(pageName);
        }
    }

    public static void trackPageStart(Context context, String pageName) {
        onPageStart(context, pageName);
    }

    public static void trackPageEnd(Context context, String pageName) {
        onPageEnd(context, pageName);
    }

    /** A screen comes to the front: its session and, when named, its page start. */
    public static void onPageResume(Context context, String pageName) {
        MobclickAgent.onResume(context);
        onPageStart(context, pageName);
    }

    public static void onPagePause(Context context, String pageName) {
        onPageEnd(context, pageName);
        MobclickAgent.onPause(context);
    }
}
