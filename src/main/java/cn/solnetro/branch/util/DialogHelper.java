package cn.solnetro.branch.util;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;

import cn.solnetro.branch.common.view.DateTimePickerView;

import java.util.Map;
import java.util.WeakHashMap;

/**
 * The app's dialogs: a loading indicator per screen, confirmations, an input box and the
 * appointment time picker. The waiting/confirm dialogs of the shared base come with it.
 * Listeners taking a View receive the dialog's own content (the EditText, the picker) or the
 * pressed button.
 */
public class DialogHelper extends cn.solnetro.base.common.helper.DialogHelper {

    private static final Map<Activity, ProgressDialog> loadings = new WeakHashMap<>();
    private static final Map<Activity, AlertDialog> dialogs = new WeakHashMap<>();

    public static void showLoading(Activity activity) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        ProgressDialog dialog = loadings.get(activity);
        if (dialog != null && dialog.isShowing()) {
            return;
        }
        dialog = new ProgressDialog(activity);
        dialog.setMessage("加载中...");
        dialog.setCancelable(false);
        dialog.show();
        loadings.put(activity, dialog);
    }

    public static void hideLoading(Activity activity) {
        if (activity == null) {
            return;
        }
        ProgressDialog dialog = loadings.remove(activity);
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    public static void dismissLoading(Activity activity) {
        hideLoading(activity);
    }

    /** Closes the dialog this helper (or the shared base) shows for the screen. */
    public static void dismissDialog(Activity activity) {
        if (activity == null) {
            return;
        }
        AlertDialog dialog = dialogs.remove(activity);
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        cn.solnetro.base.common.helper.DialogHelper.dismissDialog(activity);
    }

    public static void showConfirmDialog(Activity activity, String message, DialogInterface.OnClickListener listener) {
        show(activity, new AlertDialog.Builder(activity)
                .setMessage(message)
                .setPositiveButton("确定", listener)
                .setNegativeButton("取消", null));
    }

    public static void showConfirmDialog(Activity activity, String title, String message, String positive,
                                         final View.OnClickListener listener) {
        final AlertDialog[] holder = new AlertDialog[1];
        holder[0] = show(activity, new AlertDialog.Builder(activity)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(positive, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (listener != null) {
                            listener.onClick(holder[0].getButton(DialogInterface.BUTTON_POSITIVE));
                        }
                    }
                })
                .setNegativeButton("取消", null));
    }

    public static void showDialog(Activity activity, String title, String message, String positive,
                                  View.OnClickListener listener) {
        showConfirmDialog(activity, title, message, positive, listener);
    }

    public static void showDualChoice(Activity activity, String title, String message, String positive,
                                      View.OnClickListener listener) {
        showConfirmDialog(activity, title, message, positive, listener);
    }

    public static void showErrorDialog(Activity activity, String message, DialogInterface.OnClickListener listener) {
        show(activity, new AlertDialog.Builder(activity)
                .setTitle("提示")
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton("确定", listener));
    }

    /** After an error was confirmed: the screen's loading and dialogs go away. */
    public static void handleErrorConfirm(Activity activity) {
        hideLoading(activity);
        dismissDialog(activity);
    }

    public static void showCallDialog(Activity activity, String phone, DialogInterface.OnClickListener listener) {
        showConfirmDialog(activity, "将拨打电话：" + phone, listener);
    }

    /** An input box; OK hands the EditText to the listener. */
    public static void showInputDialog(Activity activity, String title, String text, final View.OnClickListener listener) {
        if (activity == null) {
            return;
        }
        final EditText input = new EditText(activity);
        input.setInputType(InputType.TYPE_CLASS_TEXT);
        if (text != null) {
            input.setText(text);
            input.setSelection(input.getText().length());
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(activity)
                .setView(input)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (listener != null) {
                            listener.onClick(input);
                        }
                    }
                })
                .setNegativeButton("取消", null);
        if (title != null && title.length() > 0) {
            builder.setTitle(title);
        }
        show(activity, builder);
    }

    public static void showInputDialog(Activity activity, String text, View.OnClickListener listener) {
        showInputDialog(activity, null, text, listener);
    }

    /** The date and time picker; OK hands the DateTimePickerView to the listener. */
    public static void showDateTimePicker(Activity activity, final View.OnClickListener listener) {
        if (activity == null) {
            return;
        }
        final DateTimePickerView picker = new DateTimePickerView(activity);
        show(activity, new AlertDialog.Builder(activity)
                .setView(picker)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (listener != null) {
                            listener.onClick(picker);
                        }
                    }
                })
                .setNegativeButton("取消", null));
    }

    /** The date picker alone (time picker hidden); OK hands the DateTimePickerView to the listener. */
    public static void showDatePickerDialog(Activity activity, final View.OnClickListener listener) {
        if (activity == null) {
            return;
        }
        final DateTimePickerView picker = new DateTimePickerView(activity);
        picker.setTimepickerVisibility(false);
        show(activity, new AlertDialog.Builder(activity)
                .setView(picker)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (listener != null) {
                            listener.onClick(picker);
                        }
                    }
                })
                .setNegativeButton("取消", null));
    }

    private static AlertDialog show(final Activity activity, AlertDialog.Builder builder) {
        AlertDialog dialog = builder.create();
        if (activity != null && !activity.isFinishing()) {
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface d) {
                    if (dialogs.get(activity) == d) {
                        dialogs.remove(activity);
                    }
                }
            });
            dialog.show();
            dialogs.put(activity, dialog);
        }
        return dialog;
    }
}
