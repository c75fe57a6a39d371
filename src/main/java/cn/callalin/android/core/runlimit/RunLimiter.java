/*
 * Lets a caller run a task at most once per interval, storing the next allowed time in
 * SharedPreferences so the limit survives process restarts. TimeLimitedRunner holds the run logic:
 * it asks isBlocked before running and calls recordRun around the run. IntervalRunner implements
 * both with a stored run_after timestamp and hands out one cached instance per key and interval.
 */
package cn.callalin.android.core.runlimit;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.annotation.Nullable;

import cn.callalin.android.core.config.TimeSource;
import cn.callalin.android.core.utils.LogUtils;
import cn.callalin.android.core.utils.StringUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

/**
 * 执行受限制的一些工具
 * <p/>
 * 支持：
 * <ul>
 * <li>间隔n分钟/小时/天 只执行一次</li>
 * </ul>
 */
public class RunLimiter {

    private static final String TAG = RunLimiter.class.getSimpleName();

    public static abstract class TimeLimitedRunner {
        public abstract boolean isBlocked();

        public abstract void recordRun();

        /**
         * Returns true only if the runnable ran; recordRun follows run, so a runnable that throws
         * records nothing and can be retried at once.
         */
        public synchronized boolean runIfAllowed(Runnable runnable) {
            if (runnable == null) {
                return false;
            }
            if (isBlocked()) {
                LogUtils.debug(TAG, "时间所限，还不能运行");
                return false;
            } else {
                runnable.run();
                recordRun();
                return true;
            }
        }

        /**
         * Records the run before submitting, so the interval starts at submission even if the task
         * later fails; null means blocked or no callable.
         */
        public synchronized <V> Future<V> submitIfAllowed(Callable<V> callable, ExecutorService executor) {
            if (callable == null) {
                return null;
            }
            if (isBlocked()) {
                LogUtils.debug(TAG, "时间所限，还不能运行");
                return null;
            } else {
                recordRun();
                return executor.submit(callable);
            }
        }

        @Nullable
        public synchronized <V> V callIfAllowed(Callable<V> callable) throws Exception {
            if (callable == null) {
                return null;
            }
            if (isBlocked()) {
                LogUtils.debug(TAG, "时间所限，还不能运行");
                return null;
            } else {
                V result = callable.call();
                recordRun();
                return result;
            }
        }
    }

    /**
     * 间隔一段时间只执行一次
     */
    public static class IntervalRunner extends TimeLimitedRunner {

        public static final long ONE_DAY_MILLIS = TimeUnit.DAYS.toMillis(1);

        /**
         * Cache of runners keyed by key and interval, guarded by the class lock of the
         * synchronized getInstance methods.
         */
        protected static Map<String, IntervalRunner> RUNNERS = new HashMap<String, IntervalRunner>();

        private final SharedPreferences prefs;
        private final String runAfterKey;
        private final long intervalMillis;
        private final TimeSource timeProvider;

        @Nullable
        public static synchronized IntervalRunner getInstance(Context context, String key, long intervalMillis) {
            if (StringUtils.isEmpty(key)) {
                return null;
            }
            if (intervalMillis <= 0) {
                return null;
            }
            // For example, key "sync" with one hour becomes "sync_3600000", and its timestamp is
            // stored under "sync_3600000_run_after", so one key with two intervals keeps two
            // timestamps.
            key = String.format("%s_%s", key, intervalMillis);
            IntervalRunner runner = RUNNERS.get(key);
            if (runner == null) {
                SharedPreferences prefs = context.getSharedPreferences("__runners_shared_preference", Context.MODE_PRIVATE);
                runner = new IntervalRunner(key, intervalMillis, prefs, TimeSource.SystemTimeSource.INSTANCE);
                RUNNERS.put(key, runner);
            }
            return runner;
        }

        public static synchronized IntervalRunner getInstance(Context context, String key) {
            return getInstance(context, key, ONE_DAY_MILLIS);
        }

        IntervalRunner(String key, long intervalMillis, SharedPreferences prefs, TimeSource timeProvider) {
            this.intervalMillis = intervalMillis;
            this.timeProvider = timeProvider;
            this.runAfterKey = String.format("%s_%s", key, "run_after");
            this.prefs = prefs;
        }

        @Override
        public synchronized void recordRun() {
            long nextRunTime = timeProvider.getTime() + intervalMillis;
            SharedPreferences.Editor editor = prefs.edit();
            editor.putLong(runAfterKey, nextRunTime);
            // apply updates the in-memory preferences at once, so isBlocked sees the new time
            // before the disk write finishes.
            editor.apply();
        }

        @Override
        public synchronized boolean isBlocked() {
            // A missing entry defaults to -1, so a runner that never ran is not blocked. After a
            // run at 1000 with interval 500, it stays blocked through 1500 and may run again at
            // 1501.
            long runAfterTime = prefs.getLong(runAfterKey, -1L);
            return timeProvider.getTime() <= runAfterTime;
        }
    }
}
