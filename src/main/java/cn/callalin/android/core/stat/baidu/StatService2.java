/*
 * Wraps Baidu mobile statistics so that the static calls run as tasks on one shared single-thread
 * executor, off the caller's thread and in the order they were queued. The static block queues SDK
 * setup when the class loads, so it runs before any page or event task queued here. The first
 * onPageStart task also sets the session timeout and send strategy, guarded by a volatile flag.
 * StatEventWrapper instead calls the SDK directly on the caller's thread.
 */
package cn.callalin.android.core.stat.baidu;

import android.content.Context;

import cn.callalin.android.core.config.AppConfig;
import cn.callalin.android.core.device.DeviceId;
import cn.callalin.android.core.utils.LogUtils;

import com.baidu.bottom.erised.Erised;
import com.baidu.mobstat.SendStrategyEnum;
import com.baidu.mobstat.StatService;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * 封装的百度统计的简单实现
 * 1）加入session超时控制
 */
public class StatService2 {

    private static final String TAG = StatService2.class.getSimpleName();
    /**
     * Every static method's SDK work goes through this one worker thread, so the calls run one at
     * a time in submission order.
     */
    private static final Executor executor = Executors.newSingleThreadExecutor();
    /**
     * Only set and read on the executor thread; it keeps the session setup in startSessionOnce
     * from running more than once.
     */
    private static volatile boolean sessionStarted; // session控制

    static {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    StatService.setDebugOn(false);
                    // Any exception from setup is caught and logged at verbose level, so it does
                    // not escape the task.
                    Erised.init(AppConfig.getApplication(), DeviceId.getUniqueId());
                } catch (Exception e) {
                    LogUtils.verbose("默认替换", e);
                }
            }
        });
    }

    public static void onPageStart(final Context context, final String pageName) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                // Session setup is tied to the first page start; onEvent tasks queued before any
                // page start run without it.
                startSessionOnce(context);
                StatService.onPageStart(context, pageName);
            }
        });
    }

    public static void onPageEnd(final Context context, final String pageName) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                StatService.onPageEnd(context, pageName);
            }
        });
    }

    public static void onEvent(final Context context, final String eventId, final String label) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                LogUtils.verbose(TAG, "onEvent: " + eventId + "," + label);
                StatService.onEvent(context, eventId, label);
            }
        });
    }

    public static void onEventDuration(final Context context, final String eventId, final String label, final long duration) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                LogUtils.verbose(TAG, "onEventDuration: " + eventId + "," + label);
                StatService.onEventDuration(context, eventId, label, duration);
            }
        });
    }

    private static void startSessionOnce(Context context) {
        if (!sessionStarted) {
            sessionStarted = true;
            // 5 * 60 gives a 300-second session timeout.
            StatService.setSessionTimeOut(5 * 60); // 5分钟超时
            StatService.setSendLogStrategy(context, SendStrategyEnum.APP_START, 1, false);
        }
    }


    /**
     * 上传百度统计
     */
    public static class StatEventWrapper {

        private final Context context;

        public StatEventWrapper(Context c) {
            context = c;
        }

        /**
         * Unlike the static methods, this calls the SDK synchronously on the calling thread, with
         * no executor and no session setup.
         */
        public void onEvent(String id, String label) {
            LogUtils.verbose(TAG, String.format("来自wrapper的统计：%s, %s", id, label));
            StatService.onEvent(context, id, label);
        }
    }

}
