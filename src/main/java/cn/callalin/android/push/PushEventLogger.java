/*
 * Static hooks that PushManager calls after push-id saves and status reports, each recording a
 * zero-duration event in the "core" statistics group.
 */
package cn.callalin.android.push;

import cn.callalin.android.core.utils.StatUtils;

class PushEventLogger {

    static void logStatusReported() {
        StatUtils.logEventWithDuration("core", "", null, 0L);
    }

    static void logStatusReportError() {
        StatUtils.logEventWithDuration("core", "", null, 0L);
    }

    static void logPushIdSaved() {
        StatUtils.logEventWithDuration("core", "", null, 0L);
    }

    static void logPushIdSaveFailed() {
        StatUtils.logEventWithDuration("core", "", null, 0L);
    }
}
