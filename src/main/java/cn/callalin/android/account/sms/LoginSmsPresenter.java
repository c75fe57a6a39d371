/*
 * Drives an SMS login screen. Tapping resend validates the phone number, then runs CaptchaTask to
 * fetch a captcha. A CheckSmsDialog is then shown, and a successful check stores its
 * CheckSmsResponse and starts a countdown that locks the resend button. Tapping OK runs LoginTask
 * with the stored check id and the typed code. On success the user is saved and
 * LoginSuccessListener is told. bindModel must run before either button works, since it installs
 * both click listeners and supplies the model that CaptchaTask reads.
 */
package cn.callalin.android.account.sms;

import android.app.Activity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import cn.callalin.android.account.AccountHelper;
import cn.callalin.android.account.api.LoginSmsApi;
import cn.callalin.android.account.api.data.CheckSmsResponse;
import cn.callalin.android.account.api.data.PopupCaptchaResponse;
import cn.callalin.android.account.api.data.UserInfoResponse;
import cn.callalin.android.account.captcha.CheckSmsDialog;
import cn.callalin.android.account.countdown.CountdownTimer;
import cn.callalin.android.account.countdown.CountdownView;
import cn.callalin.android.account.countdown.SmsCodeWatcher;
import cn.callalin.android.account.data.LoginSmsModel;
import cn.callalin.android.account.ui.LoadingDialog;
import cn.callalin.android.account.ui.LoginSmsBaseView;
import cn.callalin.android.core.api.async.AsyncExecutor;
import cn.callalin.android.core.api.async.WeakTask;
import cn.callalin.android.core.api.exception.ApiException;
import cn.callalin.android.core.api.exception.HttpException;
import cn.callalin.android.core.api.exception.InternalException;
import cn.callalin.android.core.config.AppConfig;
import cn.callalin.android.core.config.BaseStatusBarActivity;
import cn.callalin.android.core.ui.DialogUtils;
import cn.callalin.android.core.utils.StatUtils;
import cn.callalin.android.core.utils.StringUtils;
import cn.callalin.android.core.utils.ThrowableUtils;
import cn.callalin.android.ui.framework.mvp.BasePresenter;

public class LoginSmsPresenter extends BasePresenter<LoginSmsBaseView, LoginSmsModel> implements CountdownView {

    private EditText phoneInput;
    private EditText codeInput;
    private Button okButton;
    private Button resendButton;

    private CheckSmsResponse checkSmsResponse;
    /**
     * The presenter is this timer's referent, so onTick and onFinish below are its callbacks.
     */
    private CountdownTimer countdownTimer = new CountdownTimer(this);
    private LoginSuccessListener listener;
    private LoginSmsModel loginSmsModel;

    public LoginSmsPresenter(LoginSmsBaseView baseView, LoginSuccessListener listener) {
        super(baseView);
        this.resendButton = baseView.getResendInput();
        this.phoneInput = baseView.getUsernameInput();
        this.codeInput = baseView.getCodeInput();
        this.okButton = baseView.getOkBtn();
        this.listener = listener;

        // The watcher sits on the phone input, so the OK button is enabled whenever a phone number
        // is typed, whatever the code field holds.
        phoneInput.addTextChangedListener(new SmsCodeWatcher(phoneInput, okButton));
    }

    @Override
    public void bindModel(LoginSmsModel model) {
        this.loginSmsModel = model;

        // Prefills the phone number and puts the cursor after its last digit.
        if (StringUtils.isNotEmpty(model.getPhoneNumber())) {
            phoneInput.setText(model.getPhoneNumber());
            phoneInput.setSelection(model.getPhoneNumber().length());
        }

        // 设置重新获取监听器
        resendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                requestSmsCode();
            }
        });

        // 设置确认按钮监听器
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                submitSmsCode();
            }
        });
    }

    /**
     * 点击了 “重新获取”或者 “发送验证码”
     */
    private void requestSmsCode() {
        String phone = phoneInput.getText().toString();

        // Only length is checked. For example, a 10-character entry gets the invalid-number toast
        // and no request is sent.
        if (StringUtils.isEmpty(phone)) {
            DialogUtils.showToast("请输入手机号码");
        } else if (phone.length() != 11) {
            DialogUtils.showToast("请输入合法的手机号码");
        } else {
            // 请求Captcha
            AsyncExecutor.execute(new CaptchaTask(this, AppConfig.getActivity(), phone));
        }
    }

    /**
     * 点击了“提交”按钮
     */
    private void submitSmsCode() {
        // Stays null until a CheckSmsDialog reports success, so submitting before that only shows
        // a toast.
        if (checkSmsResponse == null) {
            DialogUtils.showToast("请先请求验证码");
        } else {
            String code = codeInput.getText().toString();

            if (StringUtils.isEmpty(code)) {
                DialogUtils.showToast("请输入验证码");
            } else {
                AsyncExecutor.execute(new LoginTask(this, AppConfig.getActivity(), checkSmsResponse.getSmsId(), code));
            }
        }
    }

    /**
     * 手机验证接口请求成功
     *
     * @param checkSmsResponse 短信校验结果
     */
    private void onCheckSmsSucceeded(CheckSmsResponse checkSmsResponse) {
        // Keeps the latest check result for submitSmsCode and restarts the countdown. A resend
        // replaces the stored result and restarts the timer from its rest seconds.
        this.checkSmsResponse = checkSmsResponse;

        startCountdown();
    }

    /**
     * 开始计时
     */
    private void startCountdown() {
        // The lock length comes from the server through getRestSeconds.
        countdownTimer.start(checkSmsResponse.getRestSeconds());
    }

    /**
     * 更新验证按钮
     *
     * @param restSeconds 可剩余秒数
     */
    private void updateResendButton(int restSeconds) {
        Button button = this.resendButton;

        // For example, 45 shows a disabled "重新获取45s", while 0 or less re-enables the button as
        // "发送验证码".
        if (restSeconds > 0) {
            button.setEnabled(false);
            button.setText("重新获取" + restSeconds + "s");
        } else {
            button.setEnabled(true);
            button.setText("发送验证码");
        }
    }

    @Override
    public void onTick(int restSeconds) {
        updateResendButton(restSeconds);
    }

    @Override
    public void onFinish() {
        // The timer never ticks 0, so finishing passes 0 explicitly to unlock the button.
        updateResendButton(0);
    }

    public interface LoginSuccessListener {
        void onLoginSuccess(UserInfoResponse userInfoResponse, String phoneNumber);
    }

    /**
     * Runs the SMS login call off the presenter. It keeps its own LoadingDialog whose message is
     * set in onStart and which is dismissed on both success and error.
     */
    private static class LoginTask extends WeakTask {
        LoginSmsPresenter presenter;
        private LoginSmsApi userInfoApi = new LoginSmsApi();
        private String phoneNumber;
        private String smsCode;
        private LoadingDialog loadingDialog;

        public LoginTask(LoginSmsPresenter presenter, Activity activity, String phoneNumber, String smsCode) {
            super(activity);
            this.phoneNumber = phoneNumber;
            this.smsCode = smsCode;
            this.loadingDialog = new LoadingDialog(activity);
            this.presenter = presenter;
        }

        @Override
        public void onStart() {
            super.onStart();
            loadingDialog.setMessage("正在请求登录...");
        }

        @Override
        public Object call() throws ApiException, HttpException, InternalException {
            return userInfoApi.loginBySms(phoneNumber, smsCode);
        }

        @Override
        public void onSuccess(Object t) {
            UserInfoResponse userInfoResponse = (UserInfoResponse) t;

            handleLoginResult(userInfoResponse);
        }

        /**
         * Dismisses loading first, then persists the user and logs the event before notifying the
         * listener, so the listener sees the saved user.
         */
        public void handleLoginResult(UserInfoResponse userInfoResponse) {
            loadingDialog.dismiss();

            AccountHelper.saveUser(userInfoResponse);

            StatUtils.logEventWithDuration("core", "手机号短信登录成功", null, 0);

            // The listener is optional, and with none the login still saves the user.
            if (presenter.listener != null) {
                presenter.listener.onLoginSuccess(userInfoResponse, phoneNumber);
            }
        }

        @Override
        public void onError(Exception e) {
            // Runs the base error handling first, then closes loading and toasts the root message
            // or the network-failure fallback.
            super.onError(e);

            loadingDialog.dismiss();

            String message = ThrowableUtils.getRootMessage(e);
            DialogUtils.showToast(StringUtils.isEmpty(message) ? "网络连接失败" : message);
        }
    }

    /**
     * Fetches a captcha, then opens CheckSmsDialog for the phone number. The dialog's success
     * callback feeds the result back into the presenter.
     */
    private static class CaptchaTask extends WeakTask {
        private LoginSmsPresenter presenter;
        private LoginSmsApi userInfoApi = new LoginSmsApi();
        private String phoneNumber;
        private LoadingDialog loadingDialog;

        private CaptchaTask(LoginSmsPresenter presenter, Activity activity, String phoneNumber) {
            super(activity);
            this.phoneNumber = phoneNumber;
            this.presenter = presenter;
            this.loadingDialog = new LoadingDialog(activity);
        }

        @Override
        public void onStart() {
            super.onStart();
            loadingDialog.setMessage("正在请求验证码...");
        }

        @Override
        public Object call() throws InternalException {
            return userInfoApi.requestCaptcha();
        }

        @Override
        public void onSuccess(Object t) {
            PopupCaptchaResponse captchaResponse = (PopupCaptchaResponse) t;

            handleCaptchaResponse(captchaResponse);
        }

        public void handleCaptchaResponse(PopupCaptchaResponse popupCaptchaResponse) {
            loadingDialog.dismiss();

            // The dialog needs a support FragmentManager, so for any other target the flow ends
            // after the loading dialog closes.
            if (getTarget() instanceof BaseStatusBarActivity) {
                CheckSmsDialog.show(((BaseStatusBarActivity) getTarget()).getSupportFragmentManager(), popupCaptchaResponse, phoneNumber,
                        presenter.loginSmsModel.isSkipCaptcha(), new CheckSmsDialog.CheckSmsListener() {
                            @Override
                            public void onCheckSuccess(CheckSmsResponse checkSmsResponse) {
                                // Hands the check result back so that submit can use its id and
                                // the countdown can begin.
                                presenter.onCheckSmsSucceeded(checkSmsResponse);
                            }
                        });
            }
        }

        @Override
        public void onError(Exception e) {
            // Only closes loading here; any error message comes from the base handling.
            super.onError(e);

            loadingDialog.dismiss();
        }
    }

}
