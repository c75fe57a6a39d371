/*
 * Records one "日活跃启动" stat event per calendar day, only from the main process. It saves the time
 * of that record in preferences so the check holds across restarts.
 */
package cn.callalin.android.core.stat.oort.tracker2;

import cn.callalin.android.core.CorePrefs;
import cn.callalin.android.core.stat.oort.tracker.StatTracker;
import cn.callalin.android.core.utils.DateUtils;
import cn.callalin.android.core.utils.ProcessUtils;

import java.util.Date;

/**
 * 日活跃度跟踪器。
 * 当用户一天中首次启动应用的时候，记录一条启动事件。
 */
public class DailyActiveTracker {

    /**
     * Static and volatile, so all tracker instances share one date; each new instance reloads it
     * from preferences.
     */
    private static volatile Date lastActiveDate;

    public DailyActiveTracker() {
        lastActiveDate = loadLastActiveDate();
    }

    /** 检查并记录日活跃度启动事件。 */
    public void checkAndRecordStart() {
        // Outside the main process nothing is recorded and the date is not updated.
        if (isSameDay() || !ProcessUtils.isMainProcess()) {
            return;
        }
        StatTracker.track("core", "日活跃启动", null, -1);
        lastActiveDate = new Date();
        saveLastActiveDate(lastActiveDate);
    }

    /** 判断上次启动的日期是否是当前日期。 */
    private static boolean isSameDay() {
        return DateUtils.isSameDay(new Date(), lastActiveDate);
    }

    private static Date loadLastActiveDate() {
        // Reuses the Baidu last-upload preference as storage. A stored 0 gives the 1970 epoch
        // date, which never matches today, so the first run records an event.
        long time = CorePrefs.getBaiduLastUpload();
        return new Date(time);
    }

    private static void saveLastActiveDate(Date date) {
        CorePrefs.setBaiduLastUpload(date.getTime());
    }
}
