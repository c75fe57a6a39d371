/*
 * SMS code entry screen shared by several account flows. afterViews reads the title, step number,
 * mobile and a required CheckSmsResponse from the intent, creates the ValidationPresenter for the
 * step and lets it parse the intent, then shows either the common panel or, for step 4, the
 * forgot-password panel. setCheckResponse stores the SMS response and restarts the resend
 * countdown, whose ticks arrive through the CountdownView callbacks and relabel the visible resend
 * button. Resend clicks and activity results go to the presenter, and a confirmed code is checked
 * locally before the presenter's onBind receives it with the SMS id.
 */
package cn.callalin.android.account.activity;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import cn.callalin.android.account.activity.validation.BindPhonePresenter;
import cn.callalin.android.account.activity.validation.VerifyPhonePresenter;
import cn.callalin.android.account.activity.validation.ForgotPasswordPresenter;
import cn.callalin.android.account.activity.validation.ResetPasswordPresenter;
import cn.callalin.android.account.activity.validation.SmsCodePresenter;
import cn.callalin.android.account.activity.validation.ValidationPresenter;
import cn.callalin.android.account.activity.validation.VerifySmsPresenter;
import cn.callalin.android.account.api.data.CheckSmsResponse;
import cn.callalin.android.account.api.data.CheckType;
import cn.callalin.android.account.countdown.CountdownTimer;
import cn.callalin.android.account.countdown.CountdownView;
import cn.callalin.android.core.annotation.AfterViews;
import cn.callalin.android.core.annotation.Click;
import cn.callalin.android.core.annotation.ContentView;
import cn.callalin.android.core.annotation.SystemService;
import cn.callalin.android.core.annotation.ViewById;
import cn.callalin.android.core.ui.DialogUtils;
import cn.callalin.android.core.utils.StringUtils;
import cn.callalin.android.core.utils.ToastUtils;
import cn.callalin.android.framework.core.R;

/**
 * SMS verification screen. "__from__" selects the presenter (1 register … 6 verify the bound phone), and
 * step 4 uses its own panel, code input and resend button. A CheckSmsResponse extra is required.
 */
@ContentView(resName = "account__activity_validation")
public class ValidationActivity
        extends BaseAccountActivity
        implements CountdownView {
    @ViewById(resName = "title_bar_center")
    private TextView titleText;
    @ViewById(resName = "panel_show_username")
    private View panelShowUsername;
    @ViewById(resName = "panel_input_username")
    private View panelInputUsername;
    @ViewById(resName = "phone_number_from_forget_password")
    private TextView phoneNumberFromForgetPassword;
    @ViewById(resName = "check_from_forget_password")
    private View checkFromForgetPassword;
    @ViewById(resName = "btn_resend_input_from_forget_password")
    private Button btnResendInputFromForgetPassword;
    @ViewById(resName = "btn_ok_from_forget_password")
    private Button btnOkFromForgetPassword;
    @ViewById(resName = "check_from")
    private View checkFromView;
    // 输入框
    @ViewById(resName = "reg_username_show")
    private TextView usernameShow;
    @ViewById(resName = "username_input")
    private EditText usernameInput;
    @ViewById(resName = "code_input")
    private EditText codeInput;
    @ViewById(resName = "code_input_from_forget_password")
    private EditText codeInputFromForgetPassword;
    // 按钮区
    @ViewById(resName = "btn_resend_input")
    private Button resendInput;
    @ViewById(resName = "ok_btn")
    private Button okBtn;

    /**
     * Mobile from the intent; when empty the user types the account into usernameInput instead.
     */
    private String mobile;

    /**
     * Drives the resend countdown and calls back onTick and onFinish on this activity.
     */
    private CountdownTimer presenter = new CountdownTimer(this);
    /**
     * Latest SMS response; its SMS id must be present for submitSmsCode to proceed.
     */
    private CheckSmsResponse checkResponse;
    /**
     * Step number from the intent, 1 to 6; it picks the presenter and, at 4, the forgot-password
     * panel, resend button and code input.
     */
    private int from;
    private ValidationPresenter stepHandler;

    @ViewById(resName = "change_mobile")
    private TextView changeMobile;

    @ViewById(resName = "finished_text")
    private TextView finishedText;

    @SystemService
    private InputMethodManager inputMethodManager;

    @AfterViews
    public void afterViews() {
        // 读取参数
        Intent intent = getIntent();

        String title = intent.getStringExtra("__title__");
        if (StringUtils.isEmpty(title)) {
            title = "验证手机";
        }
        titleText.setText(title);

        // 步骤
        from = intent.getIntExtra("__from__", 1);

        CheckSmsResponse response = (CheckSmsResponse) intent.getSerializableExtra("__check_sms_response");
        // Checked before the presenter is created, so a missing response closes the screen without
        // any presenter work.
        if (response == null) {
            DialogUtils.showToast("非法的请求");
            finish();
            return;
        }

        // 初始化处理器
        createStepHandler();

        // The presenter validates its own extras; false closes the screen.
        if (!stepHandler.parseIntent(intent)) {
            finish();
            return;
        }

        String description = intent.getStringExtra("__description__");

        finishedText.setText(description);
        // Stores the response, which also starts the countdown and may schedule code auto-fill.
        setCheckResponse(response);
        // 初始化手机号
        mobile = intent.getStringExtra("__mobile__");

        // One-element final array so the delayed Runnable can read whichever input is chosen
        // below: the code input when the mobile is known, otherwise the account input.
        final EditText inputs[] = new EditText[1];

        // 初始化输入框的显示状态
        if (StringUtils.isNotEmpty(mobile)) {
            panelShowUsername.setVisibility(View.VISIBLE);
            panelInputUsername.setVisibility(View.GONE);
            usernameShow.setText(mobile);
            inputs[0] = codeInput;
        } else {
            panelShowUsername.setVisibility(View.GONE);
            panelInputUsername.setVisibility(View.VISIBLE);
            inputs[0] = usernameInput;
        }

        // Step 6 opens without popping up the keyboard.
        if (from != 6) {
            ToastUtils.postDelayed(new Runnable() {
                @Override
                public void run() {
                    inputMethodManager.showSoftInput(inputs[0], InputMethodManager.SHOW_IMPLICIT);
                }
            }, 500);
        }

        if (from != 4) {
            checkFromForgetPassword.setVisibility(View.GONE);
            checkFromView.setVisibility(View.VISIBLE);
        } else {
            checkFromForgetPassword.setVisibility(View.VISIBLE);
            checkFromView.setVisibility(View.GONE);

            phoneNumberFromForgetPassword.setText("验证码已经下发至 " + mobile);

            // Step 4 hands the presenter a click on its resend button right away, the same call a
            // user tap makes through onClicked.
            forwardViewClick(btnResendInputFromForgetPassword);
        }
    }

    public void setCheckResponse(CheckSmsResponse response) {
        this.checkResponse = response;
        autoFillSmsCode();
    }

    public CheckSmsResponse getCheckResponse() {
        return checkResponse;
    }

    /**
     * Returns the mobile from the intent when given, otherwise whatever is typed in the account
     * input.
     */
    public String getAccountName() {
        return StringUtils.isEmpty(mobile) ? usernameInput.getText().toString() : mobile;
    }

    /**
     * Each "from" gets the presenter whose API serves that caller: 1 register (RegisterApi),
     * 2 bind a third-party account (BindApi), 3 change phone (ChangePhoneApi), 4 forgotten
     * password (ForgotPasswordApi), 5 set a first password (SetPasswordApi), 6 verify the bound
     * phone (VerifyPhoneApi). With no extra, "from" defaults to 1.
     */
    private void createStepHandler() {
        // Case 1 creates ResetPasswordPresenter, 3 SmsCodePresenter, 4 VerifySmsPresenter and 5
        // ForgotPasswordPresenter; a value outside 1 to 6 leaves stepHandler unset.
        switch (from) {
            case 1:
                stepHandler = new ResetPasswordPresenter(this);
                break;
            case 2:
                stepHandler = new BindPhonePresenter(this);
                break;
            case 3:
                stepHandler = new SmsCodePresenter(this);
                break;
            case 4:
                stepHandler = new VerifySmsPresenter(this);
                break;
            case 5:
                stepHandler = new ForgotPasswordPresenter(this);
                break;
            case 6:
                stepHandler = new VerifyPhonePresenter(this);
                // Only step 6 shows the link to change the bound phone.
                changeMobile.setVisibility(View.VISIBLE);
                break;
        }
    }

    private void updateResendCountdown(int seconds) {
        final Button resendButton;
        // Step 4 counts down on its own resend button.
        if (from != 4) {
            resendButton = resendInput;
        } else {
            resendButton = btnResendInputFromForgetPassword;
        }

        // For example 42 disables the button and appends 42s to the retry label; 0 or less
        // re-enables it with the send label.
        if (seconds > 0) {
            resendButton.setEnabled(false);
            resendButton.setText("重新获取" + seconds + "s");
        } else {
            resendButton.setEnabled(true);
            resendButton.setText("发送验证码");
        }
    }

    @Click(resName = {"title_bar_left", "btn_resend_input", "ok_btn", "change_mobile",
            "btn_ok_from_forget_password", "btn_resend_input_from_forget_password"})
    public void onClicked(View view) {
        int i = view.getId();
        if (i == R.id.title_bar_left) {
            finish();
        } else if (i == R.id.btn_resend_input || i == R.id.btn_resend_input_from_forget_password) { // 重发
            // Both resend buttons are forwarded to the presenter unchanged.
            forwardViewClick(view);
        } else if (i == R.id.ok_btn || i == R.id.btn_ok_from_forget_password) { // 确认
            submitSmsCode();
        } else if (i == R.id.username_clear) { // 用户清空
            usernameInput.setText("");
        } else if (i == R.id.change_mobile) {// 修改绑定手机号
            // The result of this launch comes back through onActivityResult to the presenter.
            AccountNavigator.launchChangePhone(this, 1317);
        }
    }

    /**
     * When the check type is not TRUE and a code is present, both code inputs are filled after
     * getDelay() seconds, e.g. a delay of 3 gives 3000 ms. If that code is empty, the countdown
     * still starts and nothing is filled.
     */
    public void autoFillSmsCode() {
        // When the check type is TRUE nothing is filled, but the countdown below still starts.
        if (checkResponse.getCheckType() != CheckType.TRUE) {
            if (StringUtils.isEmpty(checkResponse.getSmsCode())) {
                // The early return keeps the countdown from being started twice.
                presenter.start(checkResponse.getRestSeconds());
                return;
            }

            long delay = checkResponse.getDelay();
            ToastUtils.postDelayed(new Runnable() {
                @Override
                public void run() {
                    String code = checkResponse.getSmsCode();
                    codeInput.setText(code);
                    // Both inputs are filled because only one of them is visible for a given step.
                    codeInput.setSelection(code.length());
                    codeInputFromForgetPassword.setText(code);
                    codeInputFromForgetPassword.setSelection(code.length());
                }
            }, delay * 1000);
        }

        // Every call to setCheckResponse restarts the countdown from the response's remaining
        // seconds.
        presenter.start(checkResponse.getRestSeconds());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Every result is handed to the presenter, including the one for the change-phone request
        // 1317.
        stepHandler.onActivityResult(requestCode, resultCode, intent);
    }

    private void forwardViewClick(View view) {
        stepHandler.onClick(view);
    }

    private void submitSmsCode() {
        final String code;
        // The code is read from the input that matches the visible panel.
        if (from != 4) {
            code = codeInput.getText().toString();
        } else {
            code = codeInputFromForgetPassword.getText().toString();
        }

        // 校验两个必须的参数
        if (checkResponse == null || StringUtils.isEmpty(checkResponse.getSmsId())) { // 没有获取到sms id
            DialogUtils.showToast("请先请求验证码");
            return;
        }

        if (StringUtils.isEmpty(code)) { // 没有验证码
            DialogUtils.showToast("请输入验证码");
            return;
        }

        // Reached only with an SMS id and a non-empty code; the presenter receives both.
        stepHandler.onBind(checkResponse.getSmsId(), code);
    }

    @Override
    public String getStatName() {
        return "验证手机";
    }

    public static class ValidationIntentBuilder {

        private Context context;
        private CheckSmsResponse checkResponse;
        private String mobile;
        private int from;
        private String title;
        private String description;

        public ValidationIntentBuilder(Context context) {
            this.context = context;
        }

        /**
         * Optional values are added only when set; a missing check response makes the activity
         * show a toast and close.
         */
        public Intent build() {
            Intent intent = new Intent(context, ValidationActivity.class);
            if (checkResponse != null) {
                intent.putExtra("__check_sms_response", this.checkResponse);
            }
            // from is always written, so an unset builder passes 0 and the activity's default of 1
            // applies only to intents built without this builder.
            intent.putExtra("__from__", this.from);
            if (StringUtils.isNotEmpty(title)) {
                intent.putExtra("__title__", this.title);
            }
            if (StringUtils.isNotEmpty(mobile)) {
                intent.putExtra("__mobile__", mobile);
            }
            if (StringUtils.isNotEmpty(description)) {
                intent.putExtra("__description__", description);
            }
            return intent;
        }

        public ValidationActivity.ValidationIntentBuilder setCheckResponse(CheckSmsResponse checkResponse) {
            this.checkResponse = checkResponse;
            return this;
        }

        public ValidationActivity.ValidationIntentBuilder setFrom(int from) {
            this.from = from;
            return this;
        }

        public ValidationActivity.ValidationIntentBuilder setTitle(String title) {
            this.title = title;
            return this;
        }

        public ValidationActivity.ValidationIntentBuilder setMobile(String mobile) {
            this.mobile = mobile;
            return this;
        }

        public ValidationActivity.ValidationIntentBuilder setDescription(String description) {
            this.description = description;
            return this;
        }
    }

    @Override
    public void onTick(int seconds) {
        // Each countdown tick relabels the resend button for the current step.
        updateResendCountdown(seconds);
    }

    @Override
    public void onFinish() {
        // Finishing passes 0, which re-enables the resend button.
        updateResendCountdown(0);
    }
}
