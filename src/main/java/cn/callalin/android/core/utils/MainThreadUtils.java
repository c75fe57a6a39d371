package cn.callalin.android.core.utils;

/**
 * 投递到主线程
 */
public class MainThreadUtils {

    private MainThreadUtils() {
    }

    public static void post(Runnable runnable) {
        ToastUtils.post(runnable);
    }

    public static void postDelayed(Runnable runnable, long delayMillis) {
        ToastUtils.postDelayed(runnable, delayMillis);
    }
}
