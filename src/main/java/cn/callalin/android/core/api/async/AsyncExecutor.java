/*
 * Runs an AsyncCallback in stages: onStart, then call through AppConfig.runTask, then onSuccess or
 * onError and finally onFinish, each of the last three handed to ToastUtils.post. A
 * WeakRefLostException is logged and never passed to onError. If it comes from onStart, the whole
 * run stops. If it comes from a later stage, only that stage stops.
 */
package cn.callalin.android.core.api.async;

import android.os.Looper;

import cn.callalin.android.core.api.exception.WeakRefLostException;
import cn.callalin.android.core.config.AppConfig;
import cn.callalin.android.core.utils.LogUtils;
import cn.callalin.android.core.utils.ThrowableUtils;
import cn.callalin.android.core.utils.ToastUtils;

public class AsyncExecutor {

    /**
     * On the main thread it starts at once. From any other thread the start is deferred through
     * ToastUtils.post.
     */
    public static <T> void execute(final AsyncCallback<T> callback) {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            executeSync(callback);
        } else {
            ToastUtils.post(new Runnable() {
                public void run() {
                    executeSync(callback);
                }
            });
        }
    }

    private static void executeSync(AsyncCallback callback) {
        try {
            // If onStart throws WeakRefLostException, the background step never starts and none of
            // the later callbacks run.
            callback.onStart();
            executeInBackground(callback);
        } catch (WeakRefLostException e) {
            LogUtils.debug("默认替换", e);
        }
    }

    private static <T> void executeInBackground(final AsyncCallback<T> callback) {
        AppConfig.runTask(new Runnable() {
            public void run() {
                try {
                    final T t = callback.call();
                    ToastUtils.post(new Runnable() {
                        public void run() {
                            try {
                                callback.onSuccess(t);
                            } catch (WeakRefLostException e) {
                                LogUtils.debug("默认替换", e);
                            }
                        }
                    });
                } catch (final Exception e) {
                    // A lost reference skips onError, but the finally block still posts onFinish.
                    LogUtils.debug("默认替换", e);
                    if (e instanceof WeakRefLostException) {
                        return;
                    }
                    ToastUtils.post(new Runnable() {
                        public void run() {
                            try {
                                callback.onError(e);
                            } catch (WeakRefLostException e) {
                                LogUtils.debug("默认替换", e);
                            }
                        }
                    });
                } finally {
                    // Posted on every path out of call, after any onSuccess or onError post; an
                    // Error thrown by call is not caught above, yet it still gets onFinish posted
                    // before it propagates.
                    ToastUtils.post(new Runnable() {
                        public void run() {
                            try {
                                callback.onFinish();
                            } catch (WeakRefLostException e) {
                                LogUtils.debug("默认替换", e);
                            }
                        }
                    });
                }
            }
        });
    }

	/**
	 * 获取异常的根源信息
     */
    @Deprecated
	public static String getStackTrace(Throwable e) {
        return ThrowableUtils.getRootMessage(e);
    }
}
