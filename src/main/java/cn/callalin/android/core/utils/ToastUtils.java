/*
 * Shows toasts and runs tasks on the main thread through one lazily created Handler bound to the
 * main Looper, so these methods can be called from any thread.
 */
package cn.callalin.android.core.utils;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.widget.Toast;

import cn.callalin.android.core.config.AppConfig;

public class ToastUtils {
    private static Handler handler;
    private static Object lock = new Object();

    public static Handler getHandler() {
        synchronized (lock) {
            if (handler == null) {
                // Created under the lock so that concurrent first calls share one handler. Binding
                // it to the main Looper makes handleMessage and posted runnables run on the UI
                // thread.
                handler = new Handler(Looper.getMainLooper()) {
                    @Override
                    public void handleMessage(Message message) {
                        // Code 1001 shows a short toast and 1002 a long one; any other code is
                        // ignored. message.obj must be non-null.
                        switch (message.what) {
                            case 1001:
                                Toast.makeText(AppConfig.getApplication(), message.obj.toString(), Toast.LENGTH_SHORT).show();
                                break;
                            case 1002:
                                Toast.makeText(AppConfig.getApplication(), message.obj.toString(), Toast.LENGTH_LONG).show();
                                break;
                        }
                    }
                };
            }
        }
        return handler;
    }

    public static boolean isMainThread() {
        // True when the calling thread's Looper is the main one; a thread without a Looper gets
        // null, giving false.
        return Looper.getMainLooper() == Looper.myLooper();
    }

    public static void post(Runnable runnable) {
        getHandler().post(runnable);
    }

    public static void postDelayed(Runnable runnable, long delayMillis) {
        getHandler().postDelayed(runnable, delayMillis);
    }

    public static void removeCallbacks(Runnable runnable) {
        getHandler().removeCallbacks(runnable);
    }

    public static void showToast(String message) {
        // Null or empty text is dropped, and every toast sent from here is the short kind.
        if (!TextUtils.isEmpty(message)) {
            getHandler().obtainMessage(1001, message).sendToTarget();
        }
    }

    public static void showToast(int resId) {
        // The resource is resolved to text first, so an empty string resource shows nothing.
        showToast(StringUtils.getStringResource(resId));
    }
}
