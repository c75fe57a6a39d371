/*
 * Screen where a user enters a new password after SMS verification and sends it to one of three
 * APIs. The launching intent, usually made with SetPasswordIntentBuilder, carries the SMS id, SMS
 * token, a password type and an optional source marker; readAndValidateExtras closes the screen
 * unless id and token are present and the type is 1 or 2. On confirm the password length is
 * checked, then type 1 runs SetPasswordTask, and type 2 runs LoginSmsSetPasswordTask when the
 * source is the login-SMS marker, else SmsSetPasswordTask. Each task, once its request succeeds,
 * sets RESULT_OK and finishes the activity.
 */
package cn.callalin.android.account.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import cn.callalin.android.account.AccountHelper;
import cn.callalin.android.account.api.base.AccountApiTask;
import cn.callalin.android.account.api.data.UserInfoResponse;
import cn.callalin.android.account.api.ForgotPasswordApi;
import cn.callalin.android.account.api.LoginSmsApi;
import cn.callalin.android.account.api.SetPasswordApi;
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
import cn.callalin.android.core.utils.StringUtils;
import cn.callalin.android.core.utils.ToastUtils;
import cn.callalin.android.framework.core.R;

@ContentView(resName = "account__activity_set_password")
public class SetPasswordActivity extends BaseAccountActivity {

    @SystemService
    private InputMethodManager inputMethodManager;

    @ViewById(resName = "password")
    private EditText passwordEdit;

    @ViewById(resName = "title_bar_center")
    private TextView titleView;

    /**
     * SMS id and token from the earlier verification step; every task sends both with the
     * password.
     */
    private String smsId;
    private String smsToken;
    /**
     * 1 or 2 once validated; picks which submit path validateAndSubmit takes.
     */
    private int passwordType;
    /**
     * Optional source marker; only its equality with the login-SMS marker is checked.
     */
    private String from;

    @AfterViews
    public void afterViews() {
        // 读取并校验所有参数
        boolean validate = readAndValidateExtras();

        // 参数通过，开始初始化界面和逻辑
        if (validate) {
            // 修改界面文案
            titleView.setText("设置密码");

            // Reached only when the extras passed; the keyboard request for the password field is
            // posted 500 ms later rather than at once.
            ToastUtils.postDelayed(new Runnable() {
                @Override
                public void run() {
                    inputMethodManager.showSoftInput(passwordEdit, InputMethodManager.SHOW_IMPLICIT);
                }
            }, 500);
        }
    }

    private boolean readAndValidateExtras() {
        Intent intent = getIntent();

        smsId = intent.getStringExtra("__sms_id__");
        smsToken = intent.getStringExtra("__sms_token__");
        // A missing type reads as -1, which the type check below rejects.
        passwordType = intent.getIntExtra("__password_type__", -1);
        from = intent.getStringExtra("__extra_from__");

        // 参数校验
        if (StringUtils.isEmpty(smsToken) || StringUtils.isEmpty(smsId)) { // 非法访问
            DialogUtils.showToast("非法访问本界面");
            finish();
            return false;
        }

        // Example: a builder whose setPasswordType was never called sends 0, which fails here.
        if (passwordType != 1 && passwordType != 2) { // 参数错误
            DialogUtils.showToast("非法的密码设置类型:" + passwordType);
            finish();
            return false;
        }

        return true;
    }

    @Click(resName = {"title_bar_left", "btn_ok", "password_eye"})
    public void onClick(View view) {
        int i = view.getId();
        if (i == R.id.title_bar_left) {
            finish();
        } else if (i == R.id.btn_ok) {
            validateAndSubmit();
        } else if (i == R.id.password_eye) {
            togglePasswordVisible(passwordEdit);
        }
    }

    private void validateAndSubmit() {
        String password = passwordEdit.getText().toString();

        // Empty input and lengths outside 6 to 20 inclusive are rejected with a toast: 6 and 20
        // characters pass, 5 or 21 fail.
        if (StringUtils.isEmpty(password)) { // 检查非空
            DialogUtils.showToast("请输入密码");
        } else if (password.length() < 6 || password.length() > 20) {
            DialogUtils.showToast("密码应由6-20个字符组成");
        } else {
            // passwordType was limited to 1 or 2 when the screen opened, so one case always runs.
            switch (passwordType) {
                case 1:
                    submitSetPassword(password);
                    break;

                case 2:
                    submitPasswordBySms(password);
                    break;
            }
        }
    }

    private void submitSetPassword(String password) {
        AsyncExecutor.execute(new SetPasswordActivity.SetPasswordTask(this, password, smsId, smsToken));
    }


    private void submitPasswordBySms(String password) {

        // A null or absent source falls through to SmsSetPasswordTask.
        if ("__from_login_sms_set_password__".equals(from)) {
            AsyncExecutor.execute(new SetPasswordActivity.LoginSmsSetPasswordTask(this, password, smsId, smsToken));
        } else {
            AsyncExecutor.execute(new SetPasswordActivity.SmsSetPasswordTask(this, password, smsId, smsToken));
        }

    }

    @Override
    public String getStatName() {
        return "设置密码";
    }

    public static class SetPasswordIntentBuilder {

        private Context context;
        private int passwordType;
        private String smsToken;
        private String smsId;
        private String from;

        public SetPasswordIntentBuilder(Context context) {
            this.context = context;
        }

        /**
         * The ids and type are written every time, even when unset, so a builder without them
         * produces an intent the activity rejects; from is added only when non-empty.
         */
        public Intent build() {
            Intent intent = new Intent(context, SetPasswordActivity.class);
            intent.putExtra("__sms_id__", smsId);
            intent.putExtra("__sms_token__", smsToken);
            intent.putExtra("__password_type__", this.passwordType);
            if (StringUtils.isNotEmpty(from)) {
                intent.putExtra("__extra_from__", from);
            }
            return intent;
        }


        public SetPasswordActivity.SetPasswordIntentBuilder setPasswordType(int passwordType) {
            this.passwordType = passwordType;
            return this;
        }


        public SetPasswordActivity.SetPasswordIntentBuilder setSmsToken(String smsToken) {
            this.smsToken = smsToken;
            return this;
        }


        public SetPasswordActivity.SetPasswordIntentBuilder setSmsId(String smsId) {
            this.smsId = smsId;
            return this;
        }


        public SetPasswordIntentBuilder setFrom(String from) {
            this.from = from;
            return this;
        }
    }

    /**
     * Type 2 path when the caller is the login-SMS flow: sends the password with the SMS id and
     * token through LoginSmsApi and, on success, marks the account as having a password.
     */
    private static class LoginSmsSetPasswordTask extends AccountApiTask {

        private LoginSmsApi apiService = new LoginSmsApi();
        private String password;
        private String smsId;
        private String smsToken;

        public LoginSmsSetPasswordTask(SetPasswordActivity activity, String password, String smsId, String smsToken) {
            super(activity, "设置密码");
            this.password = password;
            this.smsId = smsId;
            this.smsToken = smsToken;
        }

        @Override
        public void onSuccess(Object result) {
            handleResult((Boolean) result);
        }

        public Boolean requestSetPassword() throws ApiException, HttpException, InternalException {
            // Any value setLoginPassword may return is ignored; returning without throwing is what
            // makes the result true.
            apiService.setLoginPassword(password, smsId, smsToken);
            return true;
        }

        public void handleResult(Boolean result) {
            // A null or false result ends here without closing the screen.
            if (result == null || !result.booleanValue()) {
                return;
            }

            SetPasswordActivity activity = (SetPasswordActivity) getActivity();
            // Sets the helper's password-set flag before reporting RESULT_OK to the caller.
            AccountHelper.setPasswordSet(true);
            activity.setResult(Activity.RESULT_OK);
            activity.finish();
        }

        @Override
        public Object call() throws ApiException, HttpException, InternalException {
            return requestSetPassword();
        }
    }

    // 通过验证码设置密码
    private static class SmsSetPasswordTask extends AccountApiTask {

        /**
         * Type 2 path for other callers: the same flow as the login variant but through
         * SetPasswordApi.submitSetPassword.
         */
        private SetPasswordApi apiService = new SetPasswordApi();
        private String password;
        private String smsId;
        private String smsToken;

        public SmsSetPasswordTask(SetPasswordActivity activity, String password, String smsId, String smsToken) {
            super(activity, "设置密码");
            this.password = password;
            this.smsId = smsId;
            this.smsToken = smsToken;
        }

        @Override
        public void onSuccess(Object result) {
            handleResult((Boolean) result);
        }

        public Boolean requestSetPassword() throws ApiException, HttpException, InternalException {
            // As in the login variant, success is signalled by returning normally; the value is
            // always true.
            apiService.submitSetPassword(password, smsId, smsToken);
            return true;
        }

        public void handleResult(Boolean result) {
            if (result == null || !result.booleanValue()) {
                return;
            }

            SetPasswordActivity activity = (SetPasswordActivity) getActivity();

            AccountHelper.setPasswordSet(true);
            //设置返回值
            activity.setResult(Activity.RESULT_OK);
            activity.finish();
        }

        @Override
        public Object call() throws ApiException, HttpException, InternalException {
            return requestSetPassword();
        }
    }

    // 通过短信设置密码
    private static class SetPasswordTask extends AccountApiTask {

        /**
         * Type 1 path: submits through ForgotPasswordApi and gets back user info rather than a
         * flag.
         */
        private ForgotPasswordApi apiService = new ForgotPasswordApi();
        private String password;
        private String smsId;
        private String smsToken;

        public SetPasswordTask(SetPasswordActivity activity, String password, String smsId, String smsToken) {
            super(activity, "设置密码");
            this.password = password;
            this.smsId = smsId;
            this.smsToken = smsToken;
        }

        @Override
        public void onSuccess(Object result) {
            handleResult((UserInfoResponse) result);
        }

        public UserInfoResponse requestSetPassword() throws ApiException, HttpException, InternalException {
            // The returned UserInfoResponse is passed unchanged to handleResult.
            return apiService.submitForgotPassword(password, smsId, smsToken);
        }

        public void handleResult(UserInfoResponse result) {
            // Saves the returned user through AccountHelper; unlike the type 2 tasks there is no
            // null check and no password-set flag.
            AccountHelper.saveUser(result);

            //设置返回值
            SetPasswordActivity activity = (SetPasswordActivity) getActivity();
            activity.setResult(Activity.RESULT_OK);
            activity.finish();
        }

        @Override
        public Object call() throws ApiException, HttpException, InternalException {
            return requestSetPassword();
        }
    }
}
