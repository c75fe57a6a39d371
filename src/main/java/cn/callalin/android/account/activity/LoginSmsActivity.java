/*
 * Shows the SMS code login screen, opened through startForResult, which copies a LoginSmsModel's
 * origin, skip flags and phone number into intent extras that afterViews reads back. A
 * LoginSmsPresenter bound to a fresh model handles the code exchange, and its success listener
 * stores the user info and calls onLoginResult. For a new account that method may open
 * SetPasswordActivity under request code 1003 and wait for its OK, or open ChangeUserNameActivity,
 * before closing with RESULT_OK.
 */
package cn.callalin.android.account.activity;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import cn.callalin.android.account.api.data.UserInfoResponse;
import cn.callalin.android.account.data.LoginSmsModel;
import cn.callalin.android.account.sms.LoginSmsPresenter;
import cn.callalin.android.account.ui.LoginSmsCommonView;
import cn.callalin.android.core.annotation.AfterViews;
import cn.callalin.android.core.annotation.Click;
import cn.callalin.android.core.annotation.ContentView;
import cn.callalin.android.core.annotation.SystemService;
import cn.callalin.android.core.annotation.ViewById;
import cn.callalin.android.core.utils.WebViewUtils;
import cn.callalin.android.core.utils.ToastUtils;
import cn.callalin.android.core.utils.StringUtils;
import cn.callalin.android.framework.core.R;

@ContentView(resName = "account__activity_login_sms")
public class LoginSmsActivity extends BaseAccountActivity {

    @SystemService
    private InputMethodManager inputMethodManager;

    @ViewById(resName = "username_input")
    private EditText usernameInput;

    @ViewById(resName = "reg_agreement")
    private TextView userProtocol;

    @ViewById(resName = "title_bar_center")
    private TextView titleView;

    @ViewById(resName = "sms_login_phone")
    private TextView smsLoginPhone;

    @ViewById(resName = "login_sms_common_view")
    private LoginSmsCommonView loginSmsCommonView;
    /**
     * Both skip flags default to false and are only set from the intent in afterViews.
     */
    private boolean skipSetPassword;
    private boolean skipSetUserInfo;
    private String from;
    /**
     * Kept from the presenter callback so onActivityResult can still open ChangeUserNameActivity
     * after the set-password screen returns.
     */
    private UserInfoResponse userInfo;

    public void setUserInfo(UserInfoResponse userInfo) {
        this.userInfo = userInfo;
    }

    /**
     * Does nothing for a null activity or model; origin and phone number are only added when
     * non-empty, so afterViews then reads null for them, while both skip flags are always written.
     */
    static void startForResult(Activity activity, int requestCode, LoginSmsModel loginSmsModel) {
        if (activity == null || loginSmsModel == null) {
            return;
        }
        Intent intent = new Intent(activity, LoginSmsActivity.class);
        if (StringUtils.isNotEmpty(loginSmsModel.getFrom())) {
            intent.putExtra("__from__", loginSmsModel.getFrom());
        }
        intent.putExtra("__skip_set_password__", loginSmsModel.isSkipSetPassword());
        intent.putExtra("__skip_set_userinfo__", loginSmsModel.isSkipSetUserInfo());
        if (StringUtils.isNotEmpty(loginSmsModel.getPhoneNumber())) {
            intent.putExtra("__phone_number__", loginSmsModel.getPhoneNumber());
        }
        activity.startActivityForResult(intent, requestCode);
    }

    @AfterViews
    public void afterViews() {
        titleView.setText("手机验证码登录");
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
        // Without an intent the skip flags keep their false defaults and the model has no phone
        // number.
        if (intent != null) {
            from = intent.getStringExtra("__from__");
            skipSetPassword = intent.getBooleanExtra("__skip_set_password__", false);
            skipSetUserInfo = intent.getBooleanExtra("__skip_set_userinfo__", false);
            loginSmsModel.setPhoneNumber(intent.getStringExtra("__phone_number__"));
        }

        LoginSmsPresenter loginSmsPresenter = new LoginSmsPresenter(loginSmsCommonView, new LoginSmsPresenter.LoginSuccessListener() {
            @Override
            public void onLoginSuccess(UserInfoResponse userInfoResponse, String smsId) {
                setUserInfo(userInfoResponse);
                // The used code is cleared, so it is not left in the field if this screen stays
                // open, for example after a cancelled set-password step.
                loginSmsCommonView.getCodeInput().setText("");
                onLoginResult(userInfoResponse, smsId);
            }
        });
        loginSmsPresenter.bindModel(loginSmsModel);
    }

    public void onLoginResult(UserInfoResponse userInfo, String smsId) {
        // A null result is ignored and the screen stays open.
        if (userInfo == null) {
            return;
        }
        // A new account with skipSetPassword false goes to set password and returns early; with
        // skipSetPassword true and skipSetUserInfo false it opens ChangeUserNameActivity and then
        // finishes with OK; an existing account finishes with OK at once.
        if (userInfo.isNewAccount()) {
            if (!skipSetPassword) {
                SetPasswordActivity.SetPasswordIntentBuilder builder = new SetPasswordActivity.SetPasswordIntentBuilder(LoginSmsActivity.this);
                builder.setSmsToken(userInfo.getSmsToken());
                builder.setSmsId(smsId);
                builder.setFrom("__from_login_sms_set_password__");
                builder.setPasswordType(2);
                startActivityForResult(builder.build(), 1003);
                return;
            }
            if (!skipSetUserInfo) {
                ChangeUserNameActivity.start(LoginSmsActivity.this, userInfo);
            }
        }
        setResult(Activity.RESULT_OK);
        finish();
    }

    @Click(resName = {"title_bar_left", "reg_agreement", "sms_login_phone"})
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.title_bar_left) {
            finish();
        } else if (id == R.id.reg_agreement) {
            WebViewUtils.openHtml5(this, "file:///android_asset/account__agreement.html");
        } else if (id == R.id.sms_login_phone) {
            // When the previous screen was phone login, this screen returns OK with
            // BACK_TO_PHONE_LOGIN instead of stacking a new LoginActivity; otherwise it opens
            // LoginActivity with the same skip flags and finishes without calling setResult, which
            // leaves the result as RESULT_CANCELED.
            if ("__from_login_phone__".equals(from)) {
                // 上一个界面为手机密码登录，直接回退到上一个界面
                Intent intent = new Intent();
                intent.putExtra("BACK_TO_PHONE_LOGIN", true);
                setResult(Activity.RESULT_OK, intent);
                finish();
            } else {
                LoginActivity.LoginIntentBuilder builder = new LoginActivity.LoginIntentBuilder(this);
                builder.from("LOGIN_SMS")
                        .skipThirdLogin(true)
                        .skipSetPassword(skipSetPassword)
                        .skipSetUserInfo(skipSetUserInfo);
                startActivity(builder.build());
                finish();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an OK from the set-password screen completes the login; any other result leaves
        // this screen open with the code field cleared.
        if (requestCode == 1003 && resultCode == Activity.RESULT_OK) {
            if (!skipSetUserInfo && userInfo != null) {
                ChangeUserNameActivity.start(this, userInfo);
            }
            setResult(Activity.RESULT_OK);
            finish();
        }
    }

    @Override
    public String getStatName() {
        return "短信登录";
    }
}
