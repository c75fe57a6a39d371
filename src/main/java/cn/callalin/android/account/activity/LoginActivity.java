/*
 * Login screen offering phone-and-password login, SMS-code login, password recovery and
 * third-party logins; it finishes with RESULT_OK once any of them succeeds. Extras written by
 * LoginIntentBuilder are read in afterViews and decide which of two overlay panels, third-party or
 * phone, shows first. Success arrives in three ways: LoginTask's success callback,
 * onActivityResult from the screens launched here, and a local broadcast caught by loginReceiver,
 * and each sets loggedIn before finishing. The receiver is registered in onCreate and unregistered
 * in onDestroy, where a false loggedIn leads to AccountHelper.cancelLogin().
 */
package cn.callalin.android.account.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import cn.callalin.android.account.AccountHelper;
import cn.callalin.android.account.ThirdLoginPlatform;
import cn.callalin.android.account.api.LoginApi;
import cn.callalin.android.account.api.base.AccountApiTask;
import cn.callalin.android.account.api.data.CheckType;
import cn.callalin.android.account.api.data.UserInfoResponse;
import cn.callalin.android.account.countdown.SmsCodeWatcher;
import cn.callalin.android.account.data.LoginSmsModel;
import cn.callalin.android.core.annotation.AfterViews;
import cn.callalin.android.core.annotation.Click;
import cn.callalin.android.core.annotation.ContentView;
import cn.callalin.android.core.annotation.ViewById;
import cn.callalin.android.core.api.async.AsyncExecutor;
import cn.callalin.android.core.api.exception.ApiException;
import cn.callalin.android.core.api.exception.HttpException;
import cn.callalin.android.core.api.exception.InternalException;
import cn.callalin.android.core.config.AppConfig;
import cn.callalin.android.core.ui.DialogUtils;
import cn.callalin.android.core.utils.NetworkUtils;
import cn.callalin.android.core.utils.StatUtils;
import cn.callalin.android.core.utils.StringUtils;
import cn.callalin.android.core.weakref.WeakReceiver;
import cn.callalin.android.framework.core.R;

@ContentView(resName = "account__activity_login")
public class LoginActivity extends BaseAccountActivity {

    @ViewById(resName = "username_panel_bg") private View usernameBgView;
    @ViewById(resName = "password_panel_bg") private View passwordBgView;

    @ViewById(resName = "username")  private EditText usernameEdit;
    @ViewById(resName = "password")  private EditText passwordEdit;

    @ViewById(resName = "btn_ok")  private Button loginBtn;

    @ViewById(resName = "phone_code_login")     private View loginSmsView;

    @ViewById(resName = "title_bar_center")     private TextView titleView;
    @ViewById(resName = "phone_login")          private TextView phoneLoginView;

    @ViewById(resName = "third_login_mask")     private View thirdLoginMaskView;
    @ViewById(resName = "phone_login_mask")     private View phoneLoginMaskView;

    /**
     * Looked up in afterViews instead of being injected; hideKeyboard relies on it having been set
     * there.
     */
    private InputMethodManager inputMethodManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // One receiver handles both actions: ACTION_LOGINED finishes the screen as logged in, and
        // ACTION_INNER_THIRD_LOGIN_OK only shows the platform's loading message.
        IntentFilter filter = new IntentFilter("cn.callalin.android.account.ACTION_LOGINED");
        filter.addAction("cn.callalin.android.account.ACTION_INNER_THIRD_LOGIN_OK");

        AppConfig.getBroadcastManager().registerReceiver(loginReceiver, filter);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        AppConfig.getBroadcastManager().unregisterReceiver(loginReceiver);

        // If the screen is destroyed without any success path having set loggedIn, the login
        // counts as abandoned and is cancelled through AccountHelper.
        if (!loggedIn) {
            AccountHelper.cancelLogin();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Removes the loading indicator that the third-party login methods show, once this screen
        // stops being visible.
        dismissLoading();
    }

    /**
     * Launch options copied from the intent in afterViews: fromSource goes to the password login
     * and the third-party launches, and the skip flags go to the SMS login screen.
     */
    private String fromSource;
    private boolean skipThirdLogin;
    private boolean skipSetPassword;
    private boolean skipSetUserInfo;

    private CheckType checkType;

    @Override
    public void onBackPressed() {
        // When the resource puts third-party login first and it was not skipped, Back returns from
        // the phone panel to the third-party panel and closes the screen only when that panel is
        // already showing. Otherwise Back behaves normally.
        if (getResources().getBoolean(R.bool.account__login_show_third_first) && !skipThirdLogin) {
            backToThirdLogin();
            hideKeyboard();
        } else {
            super.onBackPressed();
        }
    }

    @AfterViews
    public void afterViews() {
        final Intent intent = getIntent();
        fromSource = intent.getStringExtra("__from__");
        skipThirdLogin = intent.getBooleanExtra("__skip_third_login__", false);
        skipSetPassword = intent.getBooleanExtra("__skip_set_password__", false);
        skipSetUserInfo = intent.getBooleanExtra("__skip_set_userinfo__", false);
        // A missing extra reads as false, so checkType defaults to FALSE. Only loginWithWechat
        // passes it on; loginWithQq always sends FALSE.
        boolean hasCheckType = intent.getBooleanExtra("__check_type__", false);
        this.checkType = hasCheckType ? CheckType.TRUE : CheckType.FALSE;

        titleView.setText("登录");
        phoneLoginView.setText("或使用手机号登录");

        // Both masks are set from the same boolean resource, so exactly one shows: true shows the
        // third-party panel and false shows the phone panel.
        thirdLoginMaskView.setVisibility(
                getResources().getBoolean(R.bool.account__login_show_third_first) ? View.VISIBLE : View.GONE
        );
        phoneLoginMaskView.setVisibility(
                getResources().getBoolean(R.bool.account__login_show_third_first) ? View.GONE : View.VISIBLE
        );

        // skipThirdLogin overrides the resource and forces the phone panel.
        if (skipThirdLogin) {
            thirdLoginMaskView.setVisibility(View.GONE);
            phoneLoginMaskView.setVisibility(View.VISIBLE);
        }

        // The SMS-code login link is hidden only when the source is __from_login_sms_school__; a
        // null source shows it.
        if ("__from_login_sms_school__".equals(fromSource)) {
            loginSmsView.setVisibility(View.GONE);
        } else {
            loginSmsView.setVisibility(View.VISIBLE);
        }

        // Prefills the number that doLogin last saved, with the cursor at the end.
        final String latestMobile = AccountHelper.getLastLoginMobile();
        if (StringUtils.isNotEmpty(latestMobile)) {
            usernameEdit.setText(latestMobile);
            usernameEdit.setSelection(latestMobile.length());
        }

        if (!ThirdLoginPlatform.isWechatEnable()) {
            findViewById(R.id.login_wechat).setVisibility(View.GONE);
            findViewById(R.id.mask_wechat_login).setVisibility(View.GONE);
        }

        usernameEdit.addTextChangedListener(new SmsCodeWatcher(usernameEdit, loginBtn));
        inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

        if (getResources().getBoolean(R.bool.account__login_is_show_phone_login)) {
            phoneLoginView.setVisibility(View.VISIBLE);
        } else {
            phoneLoginView.setVisibility(View.GONE);
        }
    }

    /**
     * Returns true only when one of the two fields had the keyboard. Focus moves to the mask first
     * so neither field keeps it, and the mask's window token is used to dismiss the keyboard.
     */
    private boolean hideKeyboard() {
        if (inputMethodManager.isActive(usernameEdit) || inputMethodManager.isActive(passwordEdit)) {
            thirdLoginMaskView.requestFocus();
            inputMethodManager.hideSoftInputFromWindow(thirdLoginMaskView.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            return true;
        }

        return false;
    }

    /**
     * Paired ids such as login_qq and mask_qq_login lead to the same action, so the button on
     * either panel works. phone_login switches panels without leaving the screen.
     */
    @Click(resName = {"btn_ok", "can_not_login", "login_qq", "login_wechat", "title_bar_left",
            "mask_qq_login", "mask_wechat_login", "phone_login", "third_login_mask", "phone_code_login"})
    public void onClicked(View view) {
        int id = view.getId();
        if (id == R.id.btn_ok) {
            doLogin();
        } else if (id == R.id.can_not_login) {
            openAccountHelp();
        } else if (id == R.id.login_qq || id == R.id.mask_qq_login) {
            loginWithQq();
        } else if (id == R.id.login_wechat || id == R.id.mask_wechat_login) {
            loginWithWechat();
        } else if (id == R.id.phone_login) {
            thirdLoginMaskView.setVisibility(View.GONE);
            phoneLoginMaskView.setVisibility(View.VISIBLE);
        } else if (id == R.id.title_bar_left) {
            onBackPressed();
        } else if (id == R.id.phone_code_login)  {
            // The SMS screen is told it came from phone login and inherits the skip flags. Its
            // result comes back under request code 1028.
            LoginSmsModel loginSmsBuilder = new LoginSmsModel();
            loginSmsBuilder.setFrom("__from_login_phone__")
                    .setSkipSetPassword(skipSetPassword)
                    .setSkipSetUserInfo(skipSetUserInfo);
            AccountNavigator.launchSmsLogin(this, 1028, loginSmsBuilder);
        }
    }

    private void openAccountHelp() {
        // Passes the typed number to the recovery screen; a RESULT_OK under 1026 is treated in
        // onActivityResult as a completed login.
        AccountNavigator.launchForgotPassword(this, 1026, usernameEdit.getText().toString());
    }

    /**
     * The checks run in order: empty number, then a length of exactly 11 (a 10-digit entry is
     * rejected), then the number is saved as the last login mobile. Saving happens before the
     * password is checked, so the number is prefilled next time even if the password was left
     * empty.
     */
    private void doLogin() {
        final String username = usernameEdit.getText().toString();
        String password = passwordEdit.getText().toString();

        if (StringUtils.isEmpty(username)) {
            DialogUtils.showToast("请输入手机号");
        } else if (username.length() != 11) {
            DialogUtils.showToast("手机号格式错误，请重新输入");
        } else {
            AccountHelper.saveLastLoginMobile(username);

            if (StringUtils.isEmpty(password)) {
                DialogUtils.showToast("请输入密码");
            } else {
                AsyncExecutor.execute(new LoginTask(this, username, password, fromSource));
            }
        }
    }

    private void backToThirdLogin() {
        if (thirdLoginMaskView.getVisibility() == View.VISIBLE) {
            finish();
        } else {
            thirdLoginMaskView.setVisibility(View.VISIBLE);
            phoneLoginMaskView.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // RESULT_OK under 2102 (used by both third-party launches), 1999 or 1026 (recovery) counts
        // as logged in.
        if (resultCode == RESULT_OK &&
                (requestCode == 2102 ||
                 requestCode == 1999 ||
                 requestCode == 1026)) {
            loggedIn = true;
            setResult(Activity.RESULT_OK);
            finish();
        }

        // For SMS login (1028) with RESULT_OK: if BACK_TO_PHONE_LOGIN is true, the screen only
        // switches to the phone panel; if there is no data, it counts as a login; data without
        // that flag does nothing.
        if (requestCode == 1028 && resultCode == Activity.RESULT_OK) {
            if (data != null && data.getBooleanExtra("BACK_TO_PHONE_LOGIN", false)) {
                if (thirdLoginMaskView.getVisibility() == View.VISIBLE) {
                    thirdLoginMaskView.setVisibility(View.GONE);
                    phoneLoginMaskView.setVisibility(View.VISIBLE);
                }
            } else if (data == null) {
                loggedIn = true;
                setResult(Activity.RESULT_OK);
                finish();
            }
        }
    }

    private void loginWithQq() {
        if (!NetworkUtils.isConnected()) {
            Toast.makeText(this, "网络连接失败", Toast.LENGTH_SHORT).show();
        } else {
            // The loading message shown here stays until onStop dismisses it or the screen
            // finishes.
            showLoading(ThirdLoginPlatform.QQ.loginMessage);
            AccountNavigator.launchQqLogin(this, CheckType.FALSE, 2102, fromSource);
        }
    }

    private void loginWithWechat() {
        if (!NetworkUtils.isConnected()) {
            Toast.makeText(this, "网络连接失败", Toast.LENGTH_SHORT).show();
        } else if (!ThirdLoginPlatform.isWechatInstalled(this)) {
            Toast.makeText(this, "您没有安装微信", Toast.LENGTH_SHORT).show();
        } else {
            showLoading(ThirdLoginPlatform.WECHAT.loginMessage);
            AccountNavigator.launchWechatLogin(this, checkType, 2102, fromSource);
        }
    }

    /**
     * Set by every success path before finish(), and read in onDestroy to decide whether to cancel
     * the login.
     */
    private boolean loggedIn;
    /**
     * Built on WeakReceiver with this activity as the referent; inside onReceive, getReferent()
     * gives the activity back.
     */
    private BroadcastReceiver loginReceiver = new WeakReceiver<LoginActivity>(this) {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if ("cn.callalin.android.account.ACTION_LOGINED".equals(action)) {
                LoginActivity activity = getReferent();
                activity.loggedIn = true;
                activity.setResult(Activity.RESULT_OK);
                activity.finish();
            } else if ("cn.callalin.android.account.ACTION_INNER_THIRD_LOGIN_OK".equals(action)) {
                ThirdLoginPlatform platform = ThirdLoginPlatform.from(intent.getStringExtra("third_login_platform"));
                // from() can yield null for an unknown or missing platform name, and then no
                // loading is shown.
                if (platform != null) {
                    showLoading(platform.loginMessage);
                }
            }
        }
    };

    /**
     * Password login task: call() sends the phone, password and source through LoginApi. On
     * success the returned user is saved, a stat event is logged, loggedIn is set, and the
     * activity closes with RESULT_OK.
     */
    private static class LoginTask extends AccountApiTask {

        private LoginApi api = new LoginApi();

        private String phone;
        private String password;
        private String from;

        public LoginTask(LoginActivity activity, String phone, String password, String from) {
            super(activity, "登录");
            this.phone = phone;
            this.password = password;
            this.from = from;
        }

        @Override
        public void onSuccess(Object result) {
            onLoginSuccess((UserInfoResponse) result);
        }

        @Override
        public Object call() throws ApiException, HttpException, InternalException {
            return requestLogin();
        }

        public UserInfoResponse requestLogin() throws ApiException, HttpException, InternalException {
            // 手机号登录
            return api.login(phone, password, from);
        }

        public void onLoginSuccess(UserInfoResponse response) {
            LoginActivity activity = (LoginActivity) getActivity();

            // The user is saved before loggedIn is set and finish() is called, so onDestroy sees a
            // completed login and does not cancel it.
            AccountHelper.saveUser(response);

            activity.loggedIn = true;
            StatUtils.logEventWithDuration("core", "手机号密码登录成功", null, 0L);
            activity.setResult(Activity.RESULT_OK);
            activity.finish();
        }
    }
    @Override
    public String getStatName() {
        return "登录";
    }

    /**
     * Builds the intent that afterViews reads, and each setter returns the builder for chaining. A
     * null checkType writes no extra, which afterViews reads as FALSE, and an empty from is left
     * out, which leaves fromSource null. The three skip flags are always written and default to
     * false.
     */
    public static class LoginIntentBuilder {

        private Context context;

        private CheckType checkType;
        private String from;
        private boolean skipThirdLogin;
        private boolean skipSetPassword;
        private boolean skipSetUserInfo;

        public LoginIntentBuilder(Context context) {
            this.context = context;
        }

        public Intent build() {
            Intent intent = new Intent(context, LoginActivity.class);
            if (checkType != null) {
                intent.putExtra("__check_type__", checkType == CheckType.TRUE);
            }
            if (StringUtils.isNotEmpty(from)) {
                intent.putExtra("__from__", from);
            }
            intent.putExtra("__skip_third_login__", skipThirdLogin);
            intent.putExtra("__skip_set_password__", skipSetPassword);
            intent.putExtra("__skip_set_userinfo__", skipSetUserInfo);

            return intent;
        }

        public LoginIntentBuilder from(String from) {
            this.from = from;
            return this;
        }

        public LoginIntentBuilder checkType(CheckType checkType) {
            this.checkType = checkType;
            return this;
        }

        public LoginIntentBuilder skipThirdLogin(boolean skip) {
            this.skipThirdLogin = skip;
            return this;
        }

        public LoginIntentBuilder skipSetPassword(boolean skip) {
            this.skipSetPassword = skip;
            return this;
        }

        public LoginIntentBuilder skipSetUserInfo(boolean skip) {
            this.skipSetUserInfo = skip;
            return this;
        }

    }
}
