/*
 * Measures wall-clock time since start() and logs it with a tag, but only while debug logging is
 * on; each method returns the timer, so calls can be chained.
 */
package cn.callalin.android.sdk.advert.util;

import cn.callalin.android.sdk.advert.egglog.DebugLogStore;

public class DurationTimer {
    private long startTime;
    /**
     * -1 marks a timer built without ids; logDuration uses the id-tagged log only when this is
     * positive.
     */
    private int sourceId = -1;
    private int subId;

    public DurationTimer() {
    }

    public DurationTimer(int sourceId, int subId) {
        this.sourceId = sourceId;
        this.subId = subId;
    }

    public DurationTimer start() {
        this.startTime = System.currentTimeMillis();
        return this;
    }

    /**
     * Call start() first, or startTime stays 0 and the logged figure is milliseconds since the
     * epoch; repeated calls all measure from the same start.
     */
    public DurationTimer logDuration(String tag) {
        if (DebugLogStore.getInstance().isDebugEnabled()) {
            if (sourceId > 0) {
                AdLogger.debug(sourceId, subId, "==Duration==" + tag + "(" + (System.currentTimeMillis() - startTime) + "ms)");
            } else {
                AdLogger.debug("==Duration==" + tag + "(" + (System.currentTimeMillis() - startTime) + "ms)");
            }
        }
        return this;
    }
}
