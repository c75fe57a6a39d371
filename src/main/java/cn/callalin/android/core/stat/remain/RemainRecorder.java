/*
 * Turns a matched event into retention reports: for each group it keeps the last recorded date in
 * SharedPreferences and, when the calendar day changes, reports day 0 plus the gap in days.
 * Reports go to Baidu through the wrapper and also to the Oort logger when one exists. RemainCache
 * supplies the group lookup, and RemainStats drives the calls.
 */
package cn.callalin.android.core.stat.remain;

import android.content.Context;
import android.content.SharedPreferences;

import cn.callalin.android.core.stat.baidu.StatService2;
import cn.callalin.android.core.stat.oort.OortLogger;
import cn.callalin.android.core.stat.oort.OortManager;
import cn.callalin.android.core.utils.DateUtils;
import cn.callalin.android.core.utils.LogUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 记录残留率数据
 * 通过时间比对取得相应的残留数据，并且反馈给统计
 */
class RemainRecorder {

    /**
     * Days are compared through this yyyy-MM-dd string; the formatter is shared, and RemainStats
     * only reaches it inside a synchronized method, since SimpleDateFormat is not thread-safe.
     */
    static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);

    private final RemainCache cache;
    private final SharedPreferences prefs;
    private final StatService2.StatEventWrapper statistics;

    RemainRecorder(RemainCache cache, SharedPreferences prefs, StatService2.StatEventWrapper statistics) {
        this.cache = cache;
        this.prefs = prefs;
        this.statistics = statistics;
    }

    static RemainRecorder create(Context context, RemainCache cache) {
        // Group names are the preference keys, and each value is the last date recorded for that
        // group.
        SharedPreferences prefs = context.getSharedPreferences("remain_data.db", Context.MODE_PRIVATE);
        StatService2.StatEventWrapper statistics = new StatService2.StatEventWrapper(context.getApplicationContext());
        return new RemainRecorder(cache, prefs, statistics);
    }

    void record(String eventId, String eventName) {
        recordAt(eventId, eventName, System.currentTimeMillis());
    }

    void recordAt(String eventId, String eventName, long now) {
        RemainGroup group = cache.findGroup(eventId, eventName); // 如果没有匹配任何配置参数

        if (group == null) {
            return;
        }

        String savedDate = prefs.getString(group.getGroupName(), null);
        Date dateNow = new Date(now);
        String dateNowStr = DATE_FORMAT.format(dateNow);
        // The first hit for a group only stores today and reports day 0.
        if (savedDate == null) { // 首次记录该分组
            saveDate(group, dateNowStr);
        } else {
            Date savedDateObj = null;
            try {
                savedDateObj = DATE_FORMAT.parse(savedDate);
            } catch (ParseException e) {
                LogUtils.info("RemainEvent", "之前保存的日期格式错误：" + savedDate);
                // An unparseable stored date ends the call without reporting anything or
                // overwriting the value.
                return;
            }
            int daysBetween = DateUtils.daysBetween(savedDateObj, dateNow);
            // Repeats on the same day report nothing. Example: a date saved two days earlier
            // stores today, which reports day 0, then reports day 2.
            if (daysBetween != 0) { // 日期发生变化
                saveDate(group, dateNowStr);
                logRemainDays(group, daysBetween);
            }
        }
    }

    void saveDate(RemainGroup group, String dateNowStr) {
        // Every save reports day 0, so a day change emits both groupName_0 and groupName_N.
        logRemainDays(group, 0); // 默认记录第一天打开
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(group.getGroupName(), dateNowStr);
        editor.apply();
    }

    void logRemainDays(RemainGroup group, int days) {
        // Negative gaps and gaps beyond remainDays are dropped; with remainDays 7, only days 0
        // through 7 are reported.
        if (days < 0 || days > group.getRemainDays()) {
            return;
        }
        // Names take the form groupName_days, for example g_3, all sent under the event id remain.
        String eventName = String.format("%s_%s", group.getGroupName(), days);
        logEvent("remain", eventName);
    }

    private void logEvent(String id, String name) {
        statistics.onEvent(id, name);
        // When no Oort logger is available, only Baidu receives the event.
        OortLogger logger = OortManager.getInstance();
        if (logger != null) {
            logger.track(id, name);
        }
    }

}
