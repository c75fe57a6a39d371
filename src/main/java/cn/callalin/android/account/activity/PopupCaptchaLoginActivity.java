/*
 * Reuses the captcha popup for login by SMS. Instead of asking for a captcha token, it sends the
 * phone number, the captcha id and the typed text through `LoginSmsApi`. When the caller sets the
 * skip flag, `initData` sends the request right away with empty text, without waiting for the
 * user. On success the `CheckSmsResponse` goes back with result code 9 and the activity finishes.
 * Error 20011 reloads the image; any other API error shows the server message and closes; any
 * other failure shows a network error toast.
 */
package cn.callalin.android.account.activity;

import android.content.Intent;

import cn.callalin.android.account.api.LoginSmsApi;
import cn.callalin.android.account.api.base.AccountApiTask;
import cn.callalin.android.account.api.data.CaptchaResponse;
import cn.callalin.android.account.api.data.CheckSmsResponse;
import cn.callalin.android.core.api.async.AsyncCallback;
import cn.callalin.android.core.api.async.AsyncExecutor;
import cn.callalin.android.core.api.exception.ApiException;
import cn.callalin.android.core.api.exception.HttpException;
import cn.callalin.android.core.api.exception.InternalException;
import cn.callalin.android.core.ui.DialogUtils;
import cn.callalin.android.core.utils.ToastUtils;

public class PopupCaptchaLoginActivity extends PopupCaptchaActivity {
    private boolean skipCaptcha;
    private String phoneNumber;

    @Override
    public void initData() {
        // `super.initData` runs first and loads the captcha. The phone number and skip flag are
        // read only afterwards, but still before the immediate submit below, because `createTask`
        // needs both.
        super.initData();
        Intent intent = getIntent();
        if (intent != null) {
            skipCaptcha = intent.getBooleanExtra("__extra_skip_captcha__", false);
            phoneNumber = intent.getStringExtra("__extra_phone_number__");
        }
        if(skipCaptcha){
            // With the skip flag set, the request goes out with an empty captcha text as soon as
            // the dialog opens.
            AsyncExecutor.execute(createTask(""));
        }
    }

    @Override
    protected AsyncCallback createTask(String captchaText) {
        // Passes the parent's `PopupCaptchaResponse` where a `CaptchaResponse` is expected, so the
        // former is a subtype of the latter; only its captcha id is sent.
        return new CheckSmsTask(this, captchaResponse, phoneNumber, captchaText, skipCaptcha);
    }

    private static class CheckSmsTask extends AccountApiTask {

        private LoginSmsApi apiService;
        private CaptchaResponse captchaResponse;
        private String captchaText;
        private String phoneNumber;
        private boolean skipCaptcha;

        private CheckSmsTask(PopupCaptchaLoginActivity activity, CaptchaResponse captchaResponse,
                             String phoneNumber, String captchaText, boolean skipCaptcha) {
            super(activity, "验证");

            apiService = new LoginSmsApi();

            this.captchaResponse = captchaResponse;
            this.captchaText = captchaText;
            this.phoneNumber = phoneNumber;
            this.skipCaptcha = skipCaptcha;
        }

        @Override
        public void onSuccess(Object data) {
            onCheckSuccess((CheckSmsResponse) data);
        }

        @Override
        public Object call() throws ApiException, HttpException, InternalException {
            return requestCheckSms();
        }

        public CheckSmsResponse requestCheckSms() throws ApiException, HttpException, InternalException {
            return apiService.checkLoginSms(phoneNumber, captchaResponse.getCaptchaId(), captchaText, skipCaptcha);
        }

        public void onCheckSuccess(CheckSmsResponse response) {
            Intent intent = new Intent();
            intent.putExtra("__extra_sms_response__", response);
            ((PopupCaptchaLoginActivity) getActivity()).setResult(9, intent);
            ((PopupCaptchaLoginActivity) getActivity()).finish();
        }

        @Override
        public void onError(Exception e) {
            if (e instanceof ApiException) {
                final ApiException exception = (ApiException) e;
                // Error 20011 keeps the dialog open and reloads the image with the server message
                // as the title. Any other API error closes it after the toast, so the user cannot
                // retry here.
                if (exception.getErrorCode() == 20011) {
                    ToastUtils.post(new Runnable() {
                        @Override
                        public void run() {
                            ((PopupCaptchaLoginActivity) getActivity()).refreshCaptcha(exception.getMessage());
                        }
                    });
                } else {
                    DialogUtils.postToast(getActivity(), exception.getApiResponse().getMessage());
                    ((PopupCaptchaLoginActivity) getActivity()).finish();
                }
            } else {
                // Every exception that is not an `ApiException` gets the same network failure
                // toast, and the dialog stays open.
                DialogUtils.postToast(getActivity(), "网络连接失败");
            }
        }
    }
}
