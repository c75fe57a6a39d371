/*
 * Password-recovery screen: it collects a phone number and a captcha, checks them with the server
 * through SmsVerifyTask, and then hands off to ValidationActivity. afterViews prefills the number
 * from the launching intent, binds a CaptchaPresenter to the recovery captcha endpoint and
 * attaches SmsCodeWatcher to the number field and OK button. submit() passes the phone, captcha id
 * and code to the task, whose success starts validation with request code 1234. Only a RESULT_OK
 * reply under that code ends this screen with RESULT_OK.
 */
package cn.callalin.android.account.activity;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import cn.callalin.android.account.api.ForgotPasswordApi;
import cn.callalin.android.account.api.base.AccountApiTask;
import cn.callalin.android.account.api.data.CheckSmsResponse;
import cn.callalin.android.account.countdown.SmsCodeWatcher;
import cn.callalin.android.account.data.CaptchaModel;
import cn.callalin.android.account.ui.CaptchaPresenter;
import cn.callalin.android.account.ui.CaptchaView;
import cn.callalin.android.core.annotation.AfterViews;
import cn.callalin.android.core.annotation.Click;
import cn.callalin.android.core.annotation.ContentView;
import cn.callalin.android.core.annotation.SystemService;
import cn.callalin.android.core.annotation.ViewById;
import cn.callalin.android.core.api.async.AsyncExecutor;
import cn.callalin.android.core.api.exception.ApiException;
import cn.callalin.android.core.api.exception.HttpException;
import cn.callalin.android.core.api.exception.InternalException;
import cn.callalin.android.core.ui.DialogUtils;
import cn.callalin.android.core.utils.LogUtils;
import cn.callalin.android.core.utils.StringUtils;
import cn.callalin.android.core.utils.ToastUtils;
import cn.callalin.android.framework.core.R;

/**
 * 找回密码
 */
@ContentView(resName = "account__activity_forgot_password")
public class ForgotPasswordActivity extends BaseAccountActivity {

    @ViewById(resName = "btn_ok")  private Button okBtn;
    @ViewById(resName = "username") private EditText usernameEdit;

    @ViewById(resName = "title_bar_center") private TextView titleView;

    @ViewById(resName = "captcha") private CaptchaView captchaView;

    @SystemService private InputMethodManager inputMethodManager;

    private CaptchaPresenter captchaPresenter;

    @AfterViews
    public void afterViews() {
        titleView.setText("找回密码");

        // Requests the soft keyboard for the number field 500 ms after view setup, posted through
        // ToastUtils rather than called directly.
        ToastUtils.postDelayed(new Runnable() {
            @Override
            public void run() {
                inputMethodManager.showSoftInput(usernameEdit, InputMethodManager.SHOW_IMPLICIT);
            }
        }, 500L);

        // 尝试采用用户已经输入的手机号
        Intent intent = getIntent();
        String phoneNumber = null;
        if (intent != null) {
            phoneNumber = intent.getStringExtra("__extra_phone_number__");
        }
        // Only a non-empty extra is used, and the cursor goes to the end; for example, an
        // 11-character number puts the selection at 11.
        if (StringUtils.isNotEmpty(phoneNumber)) {
            usernameEdit.setText(phoneNumber);
            usernameEdit.setSelection(phoneNumber.length());
        }

        // The presenter must be bound here before submit() runs, because submit reads the captcha
        // id and code from it.
        captchaPresenter = new CaptchaPresenter(captchaView);
        captchaPresenter.bindModel(new CaptchaModel("/forgot-password/request-captcha.htm"));

        usernameEdit.addTextChangedListener(new SmsCodeWatcher(usernameEdit, okBtn));
    }

    /**
     * A single handler serves the three listed views and dispatches on the view id; any other id
     * falls through with no action.
     */
    @Click(resName = {"btn_ok", "title_bar_left", "username_clear"})
    public void onClick(View v) {
        int id = v.getId();

        if (id == R.id.btn_ok) {
            submit();
        } else if (id == R.id.title_bar_left) {
            finish();
        } else if (id == R.id.username_clear) {
            usernameEdit.setText("");
        }
    }

    /**
     * Validates locally before any network call: an empty number or an empty captcha shows a toast
     * and returns without starting a task. Unlike LoginActivity.doLogin, the number's length is
     * not checked here.
     */
    private void submit() {
        final String phone = usernameEdit.getText().toString();
        if (StringUtils.isEmpty(phone)) {
            DialogUtils.showToast("请输入手机号");
            return ;
        }

        String captcha = captchaPresenter.getCaptchaCode();
        if (StringUtils.isEmpty(captcha)) {
            DialogUtils.showToast("请输入验证码");
            return ;
        }

        // The captcha id goes into the task's token parameter.
        AsyncExecutor.execute(new SmsVerifyTask(this, phone, captchaPresenter.getCaptchaId(), captchaPresenter.getCaptchaCode()));
    }

    /**
     * Task run through AsyncExecutor: call() produces the result, and onSuccess receives it and
     * casts it to CheckSmsResponse.
     */
    private static class SmsVerifyTask extends AccountApiTask {

        private String phone;
        /**
         * Holds the captcha id from the presenter; captcha holds the code the user typed.
         */
        private String token;
        private String captcha;

        public SmsVerifyTask(ForgotPasswordActivity activity, String phone, String token, String captcha) {
            super(activity, "校验");
            this.phone = phone;
            this.token = token;
            this.captcha = captcha;
        }

        private ForgotPasswordApi api = new ForgotPasswordApi();

        @Override
        public void onSuccess(Object result) {
            onVerified((CheckSmsResponse) result);
        }

        @Override
        public Object call() throws ApiException, HttpException, InternalException {
            return requestVerify();
        }

        /**
         * Every ApiException is logged and rethrown, so the task's normal error handling still
         * sees it. For error code 20011 the captcha is also reloaded, by a runnable posted through
         * ToastUtils that reaches the presenter through the task's activity.
         */
        public CheckSmsResponse requestVerify() throws ApiException, HttpException, InternalException {
            try {
                return api.checkForgotPassword(phone, token, captcha);
            } catch (ApiException e) {
                LogUtils.debug("Exception", e);
                final int errorCode = e.getErrorCode();
                if (errorCode == 20011) {
                    ToastUtils.post(new Runnable() {
                        @Override
                        public void run() {
                            ((ForgotPasswordActivity) getActivity()).captchaPresenter.loadCaptcha();
                        }
                    });
                }

                throw e;
            }
        }

        /**
         * Builds the ValidationActivity intent with source 4, the server's check response, a
         * title, the phone and a description, then starts it for a result under code 1234, the
         * code onActivityResult matches.
         */
        public void onVerified(CheckSmsResponse response) {
            final ForgotPasswordActivity activity = (ForgotPasswordActivity) getActivity();
            ValidationActivity.ValidationIntentBuilder builder = new ValidationActivity.ValidationIntentBuilder(activity);
            builder.setFrom(4);
            builder.setCheckResponse(response);
            builder.setTitle("验证手机");
            builder.setMobile(phone);
            builder.setDescription("验证手机后，你可以直接重置密码");

            activity.startActivityForResult(builder.build(), 1234);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any other request code, or a validation that did not return RESULT_OK, leaves this
        // screen open so the user can retry.
        if (requestCode == 1234 && resultCode == Activity.RESULT_OK) {
            setResult(Activity.RESULT_OK);
            finish();
        }
    }

    @Override
    public String getStatName() {
        return "找回密码";
    }
}
