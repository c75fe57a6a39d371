package cn.callalin.android.core.utils;

import android.os.Looper;

/**
 * 主线程判断与投递
 */
public class ThreadUtils {

    private ThreadUtils() {
    }

    public static boolean isMainThread() {
        return Looper.myLooper() == Looper.getMainLooper();
    }

    /**
     * 在主线程运行：已在主线程时立即运行，否则投递
     */
    public static void runOnUiThread(Runnable runnable) {
        if (isMainThread()) {
            runnable.run();
        } else {
            ToastUtils.post(runnable);
        }
    }
}
