/*
 * Runs the SMS code login screen, with extra exits to QQ, WeChat and account login, and closes
 * with RESULT_OK when any of them succeeds. afterViews builds a LoginSmsModel from a resource flag
 * and intent extras, then binds it to a LoginSmsPresenter that drives the shared
 * LoginSmsCommonView. Success can arrive three ways: the presenter's listener, an ACTION_LOGINED
 * broadcast caught by loginReceiver, or an OK result for request code 2102. The receiver is
 * registered in onCreate and unregistered in onDestroy, which also calls AccountHelper.cancelLogin
 * unless loggedIn was set before the screen went away.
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
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import cn.callalin.android.account.ThirdLoginPlatform;
import cn.callalin.android.account.AccountHelper;
import cn.callalin.android.account.api.data.CheckType;
import cn.callalin.android.account.api.data.UserInfoResponse;
import cn.callalin.android.account.data.LoginSmsModel;
import cn.callalin.android.account.sms.LoginSmsPresenter;
import cn.callalin.android.account.ui.LoginSmsCommonView;
import cn.callalin.android.core.annotation.AfterViews;
import cn.callalin.android.core.annotation.Click;
import cn.callalin.android.core.annotation.ContentView;
import cn.callalin.android.core.annotation.SystemService;
import cn.callalin.android.core.annotation.ViewById;
import cn.callalin.android.core.config.AppConfig;
import cn.callalin.android.core.weakref.WeakReceiver;
import cn.callalin.android.core.utils.WebViewUtils;
import cn.callalin.android.core.utils.ToastUtils;
import cn.callalin.android.core.utils.StringUtils;
import cn.callalin.android.framework.core.R;

@ContentView(resName = "account__activity_login_multi_default_sms")
public class LoginMultiDefaultSmsActivity extends BaseAccountActivity {

    @SystemService
    private InputMethodManager inputMethodManager;

    @ViewById(resName = "username_input")
    private EditText usernameInput;

    @ViewById(resName = "title_bar_center")
    private TextView titleView;

    @ViewById(resName = "login_sms_common_view")
    private LoginSmsCommonView loginSmsCommonView;

    /**
     * Set once in afterViews from the __check_type__ boolean extra and passed unchanged to both
     * third-party launchers.
     */
    private CheckType checkType;
    /**
     * Origin tag from the __from__ extra, forwarded to QQ and WeChat login; null when the extra is
     * absent.
     */
    private String from;
    /**
     * Set by the receiver and by onActivityResult so onDestroy can tell a completed login from an
     * abandoned one; the presenter's success path does not set it.
     */
    private boolean loggedIn;

    /**
     * Reaches the activity through getReferent rather than through the enclosing instance, and
     * reacts to only the two actions added to the filter in onCreate.
     */
    private BroadcastReceiver loginReceiver = new WeakReceiver<LoginMultiDefaultSmsActivity>(this) {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("cn.callalin.android.account.ACTION_LOGINED".equals(action)) {
                LoginMultiDefaultSmsActivity activity = getReferent();
                // loggedIn must be set before finish, otherwise onDestroy would cancel the login
                // this broadcast reports.
                activity.loggedIn = true;
                activity.setResult(Activity.RESULT_OK);
                activity.finish();
            } else if ("cn.callalin.android.account.ACTION_INNER_THIRD_LOGIN_OK".equals(action)) {
                String platformName = intent.getStringExtra("third_login_platform");
                ThirdLoginPlatform platform = ThirdLoginPlatform.from(platformName);
                // When from yields no platform, the broadcast is ignored and the current loading
                // state is kept.
                if (platform != null) {
                    showLoading(platform.loginMessage);
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The filter and the unregister call in onDestroy both use AppConfig's broadcast manager,
        // so only broadcasts sent through that manager reach this screen.
        IntentFilter intentFilter = new IntentFilter("cn.callalin.android.account.ACTION_LOGINED");
        intentFilter.addAction("cn.callalin.android.account.ACTION_INNER_THIRD_LOGIN_OK");
        AppConfig.getBroadcastManager().registerReceiver(loginReceiver, intentFilter);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        AppConfig.getBroadcastManager().unregisterReceiver(loginReceiver);
        if (!loggedIn) AccountHelper.cancelLogin();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Clears the loading dialog shown by loginWithQq or loginWithWechat once another screen,
        // such as the third-party login, covers this one.
        dismissLoading();
    }

    @AfterViews
    public void afterViews() {
        // The 500 ms delay gives usernameInput time to be laid out and focusable, because a
        // keyboard request made before the view is ready can have no effect.
        ToastUtils.postDelayed(new Runnable() {
            @Override
            public void run() {
                inputMethodManager.showSoftInput(usernameInput, InputMethodManager.SHOW_IMPLICIT);
            }
        }, 500);

        LoginSmsModel loginSmsModel = new LoginSmsModel();
        boolean skipCaptcha = getResources().getBoolean(R.bool.account__sms_login_skip_captcha);
        loginSmsModel.setSkipCaptcha(skipCaptcha);

        Intent intent = getIntent();

        from = intent.getStringExtra("__from__");
        // A missing extra reads as false, so checkType defaults to CheckType.FALSE.
        checkType = intent.getBooleanExtra("__check_type__", false) ? CheckType.TRUE : CheckType.FALSE;

        titleView.setText("手机验证码登录");
        String phoneNumber = intent.getStringExtra("__phone_number__");
        loginSmsModel.setPhoneNumber(phoneNumber);
        LoginSmsPresenter loginSmsPresenter = new LoginSmsPresenter(loginSmsCommonView, new LoginSmsPresenter.LoginSuccessListener() {
            @Override
            public void onLoginSuccess(UserInfoResponse userInfoResponse, String token) {
                setResult(Activity.RESULT_OK);
                finish();
            }
        });
        loginSmsPresenter.bindModel(loginSmsModel);

        // The fallback to the last login mobile only fills the input field; the model keeps the
        // intent's value, which may be null.
        if (StringUtils.isEmpty(phoneNumber)) {
            // 填充上次登录的手机号
            phoneNumber = AccountHelper.getLastLoginMobile();
        }
        if (StringUtils.isNotEmpty(phoneNumber)) {
            usernameInput.setText(phoneNumber);
            // Puts the cursor after the last digit, e.g. at 11 for an 11-digit number, so typing
            // continues at the end.
            usernameInput.setSelection(phoneNumber.length());
        }
        if (!ThirdLoginPlatform.isWechatEnable()) {
            findViewById(R.id.login_wechat).setVisibility(View.GONE);
        }
    }

    @Click(resName = {
            "title_bar_left",
            "reg_agreement",
            "login_qq",
            "login_wechat",
            "login_by_account"
    })
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.title_bar_left) {
            finish();
        } else if (id == R.id.reg_agreement) {
            WebViewUtils.openHtml5(this, "file:///android_asset/account__agreement.html");
        } else if (id == R.id.login_qq) {
            loginWithQq();
        } else if (id == R.id.login_wechat) {
            loginWithWechat();
        } else if (id == R.id.login_by_account) {
            LoginActivity.LoginIntentBuilder builder = new LoginActivity.LoginIntentBuilder(this);
            builder.from("__from_login_sms_school__")
                    .skipThirdLogin(true);

            // Shares request code 2102 with the QQ and WeChat launches, so one check in
            // onActivityResult treats an OK from any of them as a finished login.
            startActivityForResult(builder.build(), 2102);
        }
    }

    private void loginWithQq() {
        // The loading dialog shown here is dismissed in onStop once the QQ login screen takes
        // over.
        showLoading(ThirdLoginPlatform.QQ.loginMessage);
        AccountNavigator.launchQqLogin(this, checkType, 2102, from);
    }

    private void loginWithWechat() {
        // The install check comes before showLoading, so a missing app only shows a toast and
        // leaves no dialog open.
        if (!ThirdLoginPlatform.isWechatInstalled(this)) {
            Toast.makeText(this, "您没有安装微信", Toast.LENGTH_SHORT).show();
        } else {
            showLoading(ThirdLoginPlatform.WECHAT.loginMessage);
            AccountNavigator.launchWechatLogin(this, checkType, 2102, from);
        }
    }

    @Override
    public String getStatName() {
        return "短信登录";
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Other request codes and non-OK results are ignored, leaving this screen open so the user
        // can try another method.
        if (requestCode == 2102 && resultCode == Activity.RESULT_OK) {
            loggedIn = true;
            setResult(Activity.RESULT_OK);
            finish();
        }
    }
}
