package cn.callalin.android.core;

import cn.callalin.android.core.utils.StatUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * 网页、分享、拨号等框架内的统计事件（经 StatUtils 记录）
 */
public class TrackingHelper {

    private static final String CATEGORY_WEB = "网页";

    private TrackingHelper() {
    }

    public static void logEventSimple(String eventId, String eventName) {
        StatUtils.logEvent(eventId, eventName);
    }

    public static void logEvent(String eventId, String label) {
        StatUtils.logEvent(eventId, label);
    }

    /**
     * 带时长（毫秒）的事件
     */
    public static void logEventDelayed(String eventId, String eventName, long duration) {
        StatUtils.logEventWithDuration(eventId, eventName, null, duration);
    }

    public static void logShareClick(String url) {
        StatUtils.logEventWithDuration(CATEGORY_WEB, "分享点击", props("url", url), 0L);
    }

    public static void logTelAll(String url) {
        StatUtils.logEventWithDuration(CATEGORY_WEB, "电话-点击", props("url", url), 0L);
    }

    public static void logTelConfirm(String url) {
        StatUtils.logEventWithDuration(CATEGORY_WEB, "电话-确认", props("url", url), 0L);
    }

    public static void logTelCancel(String url) {
        StatUtils.logEventWithDuration(CATEGORY_WEB, "电话-取消", props("url", url), 0L);
    }

    /**
     * 框架内部异常情况的记录
     */
    public static void reportEvent(String message) {
        StatUtils.logEvent("框架", message);
    }

    private static Map<String, Object> props(String key, Object value) {
        Map<String, Object> map = new HashMap<String, Object>();
        if (value != null) {
            map.put(key, value);
        }
        return map;
    }
}
