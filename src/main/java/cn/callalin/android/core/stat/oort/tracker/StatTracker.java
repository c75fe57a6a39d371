/*
 * Static entry point for app statistics. Events and page views are recorded in the main process
 * only, and each one is fanned out to the retention counter, the StatService2 analytics, and the
 * shared Oort logger. Page durations use EventCache: pageStart caches the event and its
 * properties, and pageEnd takes that entry back out and sends it under the _PAGE_DURATION
 * category.
 */
package cn.callalin.android.core.stat.oort.tracker;

import android.content.Context;
import android.text.TextUtils;

import cn.callalin.android.core.config.AppConfig;
import cn.callalin.android.core.stat.remain.RemainStats;
import cn.callalin.android.core.stat.baidu.StatService2;
import cn.callalin.android.core.stat.oort.OortLogger;
import cn.callalin.android.core.stat.oort.OortManager;
import cn.callalin.android.core.stat.oort.tracker2.DailyActiveTracker;
import cn.callalin.android.core.stat.oort.tracker2.EventCache;
import cn.callalin.android.core.stat.oort.product.AbstractProductProvider;
import cn.callalin.android.core.utils.LogUtils;
import cn.callalin.android.core.utils.ProcessUtils;

import java.util.Map;

public class StatTracker {

    /**
     * Runs when the class loads. The anonymous provider uses only AbstractProductProvider's
     * defaults, and if OortManager was already initialised, its existing logger is returned
     * instead.
     */
    private static OortLogger oortLogger = OortManager.init(new AbstractProductProvider() {
    });
    private static DailyActiveTracker dailyActiveTracker = new DailyActiveTracker();

    public static void track(String category, String event, Map<String, Object> properties, long duration) {
        // Events from other processes are dropped silently.
        if (ProcessUtils.isMainProcess()) {
            // Events with an empty name are logged as a warning and not sent to any backend.
            if (TextUtils.isEmpty(event)) {
                LogUtils.warn("Oort", "event 为空，直接忽略。");
            } else {
                RemainStats.record(AppConfig.getApplication(), category, event);
                // A positive duration goes to the duration variant and zero or less to the plain
                // event, while Oort receives the duration either way.
                if (duration > 0) {
                    StatService2.onEventDuration(AppConfig.getApplication(), category, event, duration);
                } else {
                    StatService2.onEvent(AppConfig.getApplication(), category, event);
                }
                sendEvent(category, event, properties, duration);
            }
        }
    }

    public static void pageStart(Context context, String event, Map<String, Object> properties) {
        if (ProcessUtils.isMainProcess()) {
            // Checked on each page start, before the page is reported.
            dailyActiveTracker.checkAndRecordStart();
            StatService2.onPageStart(context, event);
            // 缓存用于计算时长的类目、事件以及扩展参数
            EventCache.cacheEvent("_PAGE_DURATION", event, properties);
        }
    }

    public static void pageEnd(Context context, String event, Map<String, Object> properties) {
        if (ProcessUtils.isMainProcess()) {
            StatService2.onPageEnd(context, event);
            // 计算时长，发送事件
            EventCache.CachedEvent cachedEvent = EventCache.takeEvent("_PAGE_DURATION", event, properties);
            // The entry is looked up by the same category and event name cached in pageStart, and
            // its stored properties and timestamp are forwarded.
            sendEvent("_PAGE_DURATION", event, cachedEvent.getProperties(), cachedEvent.getTimeStamp());
        }
    }

    private static void sendEvent(String category, String event, Map<String, Object> properties, long duration) {
        if (ProcessUtils.isMainProcess()) {
            // If the static field is null, the manager's current instance is used. When none
            // exists yet, the event is dropped.
            if (oortLogger == null) {
                oortLogger = OortManager.getInstance();
                if (oortLogger == null) {
                    return;
                }
            }
            oortLogger.track(category, event, properties, duration);
        }
    }
}
