package cn.callalin.android.core.utils;

/**
 * 投递到主线程
 */
public class MainThreadUtils {

    private MainThreadUtils() {
    }

    public static void post(Runnable runnable) {
        ToastUtils.post2(runnable);
    }

    public static void postDelayed(Runnable runnable, long delayMillis) {
        ToastUtils.postDelayed2(runnable, delayMillis);
    }
}
