/*
 * Extends the captcha dialog so that a check sends the answer together with a phone number through
 * LoginSmsApi and hands the resulting CheckSmsResponse to a CheckSmsListener. The static show
 * stores the response, phone, transparent flag and listener on a new instance before showing it.
 * In transparent mode onCreateDialog skips the captcha layout and starts the check at once with an
 * empty answer; otherwise the parent builds the normal captcha UI and the check runs when the user
 * submits.
 */
package cn.callalin.android.account.captcha;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentManager;

import cn.callalin.android.account.api.LoginSmsApi;
import cn.callalin.android.account.api.data.CaptchaResponse;
import cn.callalin.android.account.api.data.CheckSmsResponse;
import cn.callalin.android.account.api.data.PopupCaptchaResponse;
import cn.callalin.android.core.api.async.AsyncCallback;
import cn.callalin.android.core.api.async.AsyncExecutor;
import cn.callalin.android.core.api.async.WeakTask;
import cn.callalin.android.core.api.exception.ApiException;
import cn.callalin.android.core.api.exception.HttpException;
import cn.callalin.android.core.api.exception.InternalException;
import cn.callalin.android.core.config.AppConfig;
import cn.callalin.android.core.ui.DialogUtils;
import cn.callalin.android.core.utils.ToastUtils;
import cn.callalin.android.framework.core.R;

/**
 * a dialog for checkSms captcha
 */
public class CheckSmsDialog extends CaptchaDialog {
    private String phone;
    private boolean transparent;
    private CheckSmsListener callback;

    public static void show(FragmentManager fragmentManager, PopupCaptchaResponse captchaResponse, String phone, boolean transparent, final CheckSmsListener callback) {
        if (captchaResponse == null) {
            DialogUtils.showToast("非法的验证码弹框请求");
            return;
        }
        CheckSmsDialog dialog = new CheckSmsDialog();
        dialog.captchaResponse = captchaResponse;
        dialog.transparent = transparent;
        dialog.phone = phone;
        dialog.callback = callback;
        dialog.show(fragmentManager, (String) null);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog;
        // The transparent branch never calls super, so no views are bound and no image is loaded;
        // the task starts during dialog creation with "" as the code.
        if (transparent) {
            dialog = new Dialog(getContext(), R.style.Account__Dialog_Transparent);
            AsyncExecutor.execute(createVerifyTask(""));
        } else {
            dialog = super.onCreateDialog(savedInstanceState);
        }
        return dialog;
    }

    /**
     * Passes AppConfig.getActivity() as the task's activity instead of the fragment's own, and
     * forwards the transparent flag so the API call matches the dialog mode.
     */
    @Override
    protected AsyncCallback createVerifyTask(String input) {
        return new CheckSmsTask(this,
                AppConfig.getActivity(), captchaResponse, phone, input, transparent);
    }

    public static interface CheckSmsListener {
        public void onCheckSuccess(CheckSmsResponse checkSmsResponse);
    }

    /**
     * Unlike the parent's task, this task closes the dialog on API errors other than code 20011.
     */
    private static class CheckSmsTask extends WeakTask {
        CheckSmsDialog dialog;
        private CaptchaResponse captchaResponse;
        private String smsCode;
        private boolean transparent;
        private String phone;
        private LoginSmsApi api = new LoginSmsApi();

        private CheckSmsTask(CheckSmsDialog dialog, Activity activity, CaptchaResponse captchaResponse,
                             String phone, String smsCode, boolean transparent) {
            super(activity);
            this.dialog = dialog;
            this.captchaResponse = captchaResponse;
            this.smsCode = smsCode;
            this.phone = phone;
            this.transparent = transparent;
        }

        @Override
        public void onStart() {
            super.onStart();
            dialog.getLoadingDialog().setMessage("正在验证...");
        }

        @Override
        public void onSuccess(Object result) {
            handleCheckResult((CheckSmsResponse) result);
        }

        @Override
        public Object call() throws ApiException, HttpException, InternalException {
            return checkSms();
        }

        public CheckSmsResponse checkSms() throws ApiException, HttpException, InternalException {
            return api.checkLoginSms(phone, captchaResponse.getCaptchaId(), smsCode, transparent);
        }

        /**
         * The listener is called before the dialogs close, so it receives the response while this
         * dialog is still showing; if the listener is null, only the notification is skipped.
         */
        public void handleCheckResult(CheckSmsResponse response) {
            if (dialog.callback != null) {
                dialog.callback.onCheckSuccess(response);
            }
            dialog.dismissLoading();
            dialog.dismiss();
        }

        /**
         * Errors have three outcomes. Code 20011 reloads the captcha through the posted runnable,
         * using the server message as the title, and keeps the dialog open. Any other ApiException
         * shows the message from its API response and dismisses the dialog. Any other exception
         * shows a network-failure text and leaves the dialog open.
         */
        @Override
        public void onError(Exception e) {
            dialog.dismissLoading();
            if (e instanceof ApiException) {
                final ApiException exception = (ApiException) e;
                if (exception.getErrorCode() == 20011) {
                    ToastUtils.post(new Runnable() {
                        @Override
                        public void run() {
                            dialog.loadCaptcha(exception.getMessage());
                        }
                    });
                } else {
                    // Both toasts are posted with getTarget() cast to Context, not with the
                    // fragment's context.
                    DialogUtils.postToast((Context) getTarget(), exception.getApiResponse().getMessage());
                    dialog.dismiss();
                }
            } else {
                DialogUtils.postToast((Context) getTarget(), "网络连接失败");
            }
        }
    }
}
