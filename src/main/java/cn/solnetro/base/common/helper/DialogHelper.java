/*
 * Shows progress, confirm and two-choice dialogs, and keeps one dialog per Activity class in a
 * static map so that showWaiting and dismissDialog can find it later. Keys are classes, not
 * instances, so two live instances of one Activity class share a slot. A showing ProgressDialog
 * keeps its slot: confirm and two-choice dialogs overwrite the entry only when the stored dialog
 * is not a showing progress dialog. An entry stays in the map until removeDialog or
 * dismissAndRemove drops it.
 */
package cn.solnetro.base.common.helper;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.util.DisplayMetrics;
import android.widget.Button;

import cn.callalin.android.core.config.AppConfig;

import java.util.HashMap;

/**
 * 弹窗助手
 */
public class DialogHelper {

    // 每个 Activity 类只保存一个dialog
    private static HashMap<Class, AlertDialog> dialogsByActivity = new HashMap<>();

    public static void showProgress(Activity activity, String message) {
        if (activity == null || activity.isFinishing()) {
            return;
        }

        final ProgressDialog dialog;

        // ProgressDialog.show already displays the dialog, with no title, indeterminate progress
        // and cancelable set to false.
        dialog = ProgressDialog.show(activity, null, message, true, false);
        dialog.setInverseBackgroundForced(true);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setMessage(message);
        if (!dialog.isShowing()) {
            dialog.show();
        }
        // This replaces whatever dialog was stored for this Activity class without dismissing it.
        dialogsByActivity.put(activity.getClass(), dialog);
    }

    public static void showConfirm(Activity activity, String ask, DialogInterface.OnClickListener listener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setPositiveButton("确定", listener);
        builder.setNegativeButton("取消", null);

        AlertDialog dialog = builder.create();
        dialog.setMessage(ask);

        if (!dialog.isShowing())
            dialog.show();

        // Example: while a progress dialog is showing, this confirm dialog still appears but is
        // not stored, so a later dismissDialog hides the progress dialog rather than this one.
        AlertDialog previous = dialogsByActivity.get(activity.getClass());
        if (!(previous instanceof ProgressDialog && previous.isShowing()))
            dialogsByActivity.put(activity.getClass(), dialog);
    }

    public static void showDualChoice(Activity activity, String ask, String positiveBtnText, String negativeBtnText, DialogInterface.OnClickListener listener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setPositiveButton(positiveBtnText, listener);
        builder.setNegativeButton(negativeBtnText, null);

        AlertDialog dialog = builder.create();
        dialog.setMessage(ask);

        // A freshly created dialog is not yet showing, so this branch runs. The buttons are
        // colored only after show, which is when getButton can return them.
        if (!dialog.isShowing()) {
            dialog.show();

            Button btnPositive = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
            btnPositive.setTextColor(Color.parseColor("#FF0ED4C1"));

            Button btnNegative = dialog.getButton(AlertDialog.BUTTON_NEGATIVE);
            btnNegative.setTextColor(Color.parseColor("#ff6b6b"));
        }

        AlertDialog previous = dialogsByActivity.get(activity.getClass());
        if (!(previous instanceof ProgressDialog && previous.isShowing())) {
            dialogsByActivity.put(activity.getClass(), dialog);
        }
    }

    public static void showWaiting(Activity activity) {
        // A null activity skips the lookup and falls through to showProgress, which returns at
        // once for null.
        AlertDialog dialog = activity == null ? null : dialogsByActivity.get(activity.getClass());

        // If a dialog is already showing for this Activity class, it is reused instead of stacking
        // a second progress dialog.
        if (dialog != null && dialog.isShowing()) {
            dialog.setCanceledOnTouchOutside(true);
            dialog.setInverseBackgroundForced(true);
            return;
        }

        showProgress(activity, "请稍候");
    }

    /**
     * 隐藏对话框
     */
    public static void dismissDialog(Activity activity) {
        AlertDialog dialog = dialogsByActivity.get(activity.getClass());
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    public static void removeDialog(Activity activity) {
        dialogsByActivity.remove(activity.getClass());
    }

    public static void dismissAndRemove(Activity activity) {
        dismissDialog(activity);
        removeDialog(activity);
    }

    public static int getDialogWidth() {
        // Takes 80% of the shorter screen side. For example, 1080x1920 gives 864 pixels in either
        // orientation.
        return (int) (Math.min(getScreenWidth(), getScreenHeight()) * 0.80f);
    }

    public static DisplayMetrics getDisplayMetrics() {
        return AppConfig.getApplication().getResources().getDisplayMetrics();
    }

    public static int getScreenWidth() {
        return getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight() {
        return getDisplayMetrics().heightPixels;
    }

}
