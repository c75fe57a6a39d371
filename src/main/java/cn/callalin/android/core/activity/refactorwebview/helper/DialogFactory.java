package cn.callalin.android.core.activity.refactorwebview.helper;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.EditText;

import cn.callalin.android.core.utils.StringUtils;

/**
 * 网页用到的对话框：alert、confirm、prompt（网页 JS 与 mc-web 协议）以及打开网页时的加载框。
 */
public class DialogFactory {

    private DialogFactory() {
    }

    /**
     * 只有一个“确定”按钮；关闭（确定或取消）都回调 onConfirm，alert 只有“已读”一种结果
     */
    public static Dialog createAlertDialog(Context context, String message, String title, boolean cancelable,
                                           final ConfirmCallback callback) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context)
                .setMessage(message)
                .setCancelable(cancelable)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (callback != null) {
                            callback.onConfirm();
                        }
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        if (callback != null) {
                            callback.onConfirm();
                        }
                    }
                });
        if (StringUtils.isNotEmpty(title)) {
            builder.setTitle(title);
        }
        return builder.create();
    }

    public static Dialog createConfirmDialog(Context context, String message, String title, String okText,
                                             String cancelText, boolean cancelable, final ConfirmCallback callback) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context)
                .setMessage(message)
                .setCancelable(cancelable)
                .setPositiveButton(okText, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (callback != null) {
                            callback.onConfirm();
                        }
                    }
                })
                .setNegativeButton(cancelText, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (callback != null) {
                            callback.onCancel();
                        }
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        if (callback != null) {
                            callback.onCancel();
                        }
                    }
                });
        if (StringUtils.isNotEmpty(title)) {
            builder.setTitle(title);
        }
        return builder.create();
    }

    /**
     * 带输入框（初始为 defaultValue）的确认框，确定时回传输入的文字
     */
    public static Dialog createPromptDialog(Context context, String message, String defaultValue, String okText,
                                            String cancelText, final PromptCallback callback) {
        final EditText input = new EditText(context);
        input.setText(defaultValue);
        return new AlertDialog.Builder(context)
                .setMessage(message)
                .setView(input)
                .setCancelable(false)
                .setPositiveButton(okText, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (callback != null) {
                            callback.onConfirm(input.getText().toString());
                        }
                    }
                })
                .setNegativeButton(cancelText, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (callback != null) {
                            callback.onCancel();
                        }
                    }
                })
                .create();
    }

    /**
     * 可取消的加载框：取消时 onCancel，关闭（含取消）时 onDismiss
     */
    public static ProgressDialog createProgressDialog(Context context, final ProgressCallback callback) {
        ProgressDialog dialog = new ProgressDialog(context);
        dialog.setMessage("加载中...");
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface d) {
                if (callback != null) {
                    callback.onCancel();
                }
            }
        });
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface d) {
                if (callback != null) {
                    callback.onDismiss();
                }
            }
        });
        return dialog;
    }

    public interface ConfirmCallback {
        void onConfirm();

        void onCancel();
    }

    public interface PromptCallback {
        void onConfirm(String value);

        void onCancel();
    }

    public interface ProgressCallback {
        void onCancel();

        void onDismiss();
    }
}
