/*
 * Shows progress, alert and confirm dialogs for an Activity from any thread, and posts toasts.
 * Each show method returns null for a null or finishing activity and builds the dialog directly
 * when called on the main thread. From another thread it passes the building to
 * showDialogOnUiThread, which uses runOnUiThread and blocks the caller on a latch until the dialog
 * exists. Toasts go through a main-looper handler and never block the caller.
 */
package cn.callalin.android.core.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import cn.callalin.android.core.config.AppConfig;
import cn.callalin.android.core.utils.LogUtils;

import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;

public class DialogUtils {
    /**
     * Bound to the main looper when the class loads, so posts from any thread run on the UI
     * thread.
     */
    private static final Handler MAIN_HANDLER = new Handler(Looper.getMainLooper());

    /**
     * From a background thread this blocks until the UI thread has shown the dialog. It returns
     * null if building failed or the wait was interrupted.
     */
    public static ProgressDialog showProgressDialog(final Activity activity, final String message) {
        if (activity == null || activity.isFinishing()) {
            return null;
        }
        if (isMainThread()) {
            return createProgressDialog(activity, message);
        } else {
            return (ProgressDialog) showDialogOnUiThread(activity, new Callable<Dialog>() {
                @Override
                public Dialog call() {
                    return createProgressDialog(activity, message);
                }
            });
        }
    }

    private static ProgressDialog createProgressDialog(final Activity activity, final String message) {
        ProgressDialog progressDialog = new ProgressDialog(activity);
        // Not cancelable: back and outside touches leave it open, so the caller must dismiss it.
        progressDialog.setCancelable(false);
        progressDialog.setMessage(message);
        progressDialog.show();
        return progressDialog;
    }

    public static AlertDialog showAlertDialog(final Activity activity, final String title, final String message) {
        if (activity == null || activity.isFinishing()) {
            return null;
        }
        if (isMainThread()) {
            return createAlertDialog(activity, title, message);
        } else {
            return (AlertDialog) showDialogOnUiThread(activity, new Callable<Dialog>() {
                @Override
                public Dialog call() {
                    return createAlertDialog(activity, title, message);
                }
            });
        }
    }

    /**
     * Uses the plain builder, not createBuilder, so this dialog takes the activity's default theme
     * rather than Holo Light.
     */
    private static AlertDialog createAlertDialog(Activity activity, String title, String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(title).setMessage(message);
        // With a null listener the button only dismisses the dialog.
        builder.setPositiveButton("确定", null);
        AlertDialog dialog = builder.create();
        dialog.show();
        return dialog;
    }

    /**
     * Same as showDialogWithListeners with the fixed title "确认".
     */
    public static AlertDialog createConfirmDialog(final Activity activity, String message,
                                                  DialogInterface.OnClickListener okListener,
                                                  DialogInterface.OnClickListener cancelListener) {
        return showDialogWithListeners(activity, "确认", message,
                okListener, cancelListener);
    }

    public static AlertDialog showDialogWithListeners(final Activity activity,
                                                      final String title, final String message,
                                                      final DialogInterface.OnClickListener okListener,
                                                      final DialogInterface.OnClickListener cancelListener) {
        if (activity == null || activity.isFinishing()) {
            return null;
        }
        if (isMainThread()) {
            return createDialogWithListeners(activity, title, message, okListener, cancelListener);
        } else {
            return (AlertDialog) showDialogOnUiThread(activity, new Callable<Dialog>() {
                @Override
                public Dialog call() {
                    return createDialogWithListeners(activity, title, message, okListener, cancelListener);
                }
            });
        }
    }

    private static AlertDialog createDialogWithListeners(Activity activity,
                                                         String title, String message,
                                                         DialogInterface.OnClickListener okListener,
                                                         DialogInterface.OnClickListener cancelListener) {
        AlertDialog.Builder builder = createBuilder(activity);
        builder.setTitle(title).setMessage(message);
        // Back and outside touches do nothing, so one of the two buttons must be chosen.
        builder.setCancelable(false);
        builder.setPositiveButton("确定", okListener);
        builder.setNegativeButton("取消", cancelListener);
        AlertDialog dialog = builder.create();
        dialog.show();
        return dialog;
    }

    private static Dialog showDialogOnUiThread(final Activity activity, final Callable<Dialog> callable) {
        // The one-element array carries the dialog from the UI-thread runnable back to the waiting
        // thread.
        final Dialog[] dialogs = new Dialog[1];
        final CountDownLatch latch = new CountDownLatch(1);
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    // An exception from building is logged and the latch is still released, so the
                    // caller gets null instead of waiting forever.
                    dialogs[0] = callable.call();
                } catch (Exception e) {
                    LogUtils.warn("默认替换", e);
                }
                // Counting down after the assignment makes the dialog visible to the thread
                // returning from await.
                latch.countDown();
            }
        });
        try {
            // On interruption, null is returned, the thread's interrupt status is restored, and
            // any dialog the UI thread builds for this call is dismissed there.
            latch.await();
        } catch (InterruptedException e) {
            LogUtils.warn("默认替换", e);
            Thread.currentThread().interrupt();
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (dialogs[0] != null) {
                        dialogs[0].dismiss();
                    }
                }
            });
            return null;
        }
        // Null here means building threw on the UI thread.
        return dialogs[0];
    }

    public static boolean isMainThread() {
        // True only when the calling thread is the main looper's thread.
        return Thread.currentThread().equals(Looper.getMainLooper().getThread());
    }

    public static void showToast(String message) {
        Context application = AppConfig.getApplication();
        // Uses the application context, so no Activity is needed or held by the toast.
        postToast(application, message);
    }

    public static void postToast(final Context context, final String message) {
        MAIN_HANDLER.post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(context, message, Toast.LENGTH_LONG).show();
            }
        });
    }

    public static AlertDialog.Builder createBuilder(Activity activity) {
        // Builder themed Holo Light; used by the listener dialogs.
        return new AlertDialog.Builder(activity, AlertDialog.THEME_HOLO_LIGHT);
    }
}
