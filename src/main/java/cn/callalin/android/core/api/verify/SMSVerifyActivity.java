/*
 * SMS verification screen that reports to the VerifyHandler registered for VERIFY_SMS. After the
 * views are bound it closes when no user is logged in; otherwise it shows the passed message and
 * the user's phone and requests a code at once. sendSms stores the returned smsId and starts a
 * resend countdown, and the OK button submits the typed code with that smsId. An accepted code
 * reports true and closes the screen. onDestroy reports false and stops the countdown; since the
 * handler fires once, that false counts only when no true came before.
 */
package cn.callalin.android.core.api.verify;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.callalin.android.account.AccountManager;
import cn.callalin.android.core.activity.ActivityRouter;
import cn.callalin.android.core.activity.UrlRouter;
import cn.callalin.android.core.annotation.AfterViews;
import cn.callalin.android.core.annotation.Click;
import cn.callalin.android.core.annotation.ContentView;
import cn.callalin.android.core.annotation.ViewById;
import cn.callalin.android.core.api.async.AsyncCallback;
import cn.callalin.android.core.api.async.AsyncExecutor;
import cn.callalin.android.core.api.exception.ApiException;
import cn.callalin.android.core.api.exception.HttpException;
import cn.callalin.android.core.api.exception.InternalException;
import cn.callalin.android.core.config.BaseStatusBarActivity;
import cn.callalin.android.core.utils.StringUtils;
import cn.callalin.android.framework.core.R;

@ContentView(resName = "core__api_verify_activity_sms")
public class SMSVerifyActivity extends BaseStatusBarActivity {

    private PhoneVerifyApi phoneApi = new PhoneVerifyApi();

    @ViewById(resName = "code_input")
    private EditText codeInputView;
    @ViewById(resName = "message")
    private TextView messageView;
    @ViewById(resName = "phone")
    private TextView phoneView;
    @ViewById(resName = "send_sms")
    private TextView sendSmsView;
    @ViewById(resName = "verify_error")
    private TextView verifyErrorView;

    @ViewById(resName = "ok")
    private View okView;
    @ViewById(resName = "cancel")
    private View cancelView;

    private ProgressDialog progressDialog;
    private CountDownTimer resendTimer;
    private String smsId;

    public static void start(Context context, String message) {
        Intent intent = new Intent(context, SMSVerifyActivity.class);
        // A Context that is not an Activity needs FLAG_ACTIVITY_NEW_TASK. The message extra is
        // shown in the message view.
        intent.putExtra("message", message);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @AfterViews
    public void afterViews() {
        Intent intent = getIntent();
        if (intent != null) {
            // 未登录，直接结束
            if (AccountManager.getInstance().getCurrentUser() == null) {
                finish();
                return;
            }

            String msg = intent.getStringExtra("message");
            progressDialog = new ProgressDialog(this);

            messageView.setText(msg);
            phoneView.setText(String.format("注册手机号：%s", AccountManager.getInstance().getCurrentUser().getPhone()));

            // The first code is requested as soon as the screen opens, without a tap.
            sendSms();
        }
    }

    @Click(resName = {"ok", "cancel", "send_sms"})
    public void onClicked(View v) {
        int id = v.getId();
        if (id == R.id.ok) {
            String inputCode = codeInputView.getText().toString();
            // Empty input is ignored, so no request is sent.
            if (!StringUtils.isEmpty(inputCode)) {
                verifySms(inputCode);
            }
        } else if (id == R.id.cancel) {
            finish();
        } else if (id == R.id.send_sms) {
            sendSms();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Runs on every exit. After a reported true the callback is gone, so this false is
        // ignored.
        VerifyHandler verifyHandler = getVerifyHandler();
        if (verifyHandler != null) {
            verifyHandler.notifyResult(false);
        }

        if (resendTimer != null) {
            resendTimer.cancel();
        }
    }

    /**
     * Returns null when the router has no VerifyHandler for the SMS action, and results are then
     * dropped.
     */
    private VerifyHandler getVerifyHandler() {
        UrlRouter.UrlHandler handler = ActivityRouter.findHandler(ErrorAction.VERIFY_SMS.url);
        return handler instanceof VerifyHandler ? (VerifyHandler) handler : null;
    }

    @Override
    public String getStatName() {
        return "短信验证";
    }

    private void sendSms() {
        AsyncExecutor.execute(new AsyncCallback<SmsCheckInfo>() {
            @Override
            public void onStart() {
                // Stopping the old countdown and disabling the button keeps one send in progress
                // at a time. The old code and error are also cleared.
                if (resendTimer != null) {
                    resendTimer.cancel();
                }

                codeInputView.setText("");
                verifyErrorView.setVisibility(View.GONE);
                sendSmsView.setEnabled(false);
            }

            @Override
            public SmsCheckInfo call() throws ApiException, HttpException, InternalException {
                return phoneApi.checkPhone();
            }

            @Override
            public void onSuccess(SmsCheckInfo smsCheckInfo) {
                // The smsId kept here is the one every later verifySms sends.
                smsId = smsCheckInfo.getSmsId();
                // The server's wait in seconds becomes milliseconds; for example, 45 gives 45000.
                // A value of 0 falls back to 60 seconds in ResendTimer.
                resendTimer = new ResendTimer(smsCheckInfo.getRestSeconds() * 1000);
                resendTimer.start();
            }

            @Override
            public void onError(Exception e) {
                // Only an API error shows the generic message, but every error re-enables the
                // button so the user can retry.
                if (e instanceof ApiException) {
                    verifyErrorView.setText("获取验证码失败,请重试");
                    verifyErrorView.setVisibility(View.VISIBLE);
                }
                if (sendSmsView != null) {
                    sendSmsView.setText("再次发送");
                    sendSmsView.setEnabled(true);
                }
            }

            @Override
            public void onFinish() {
            }
        });
    }

    private void verifySms(final String smsCode) {
        AsyncExecutor.execute(new AsyncCallback<Void>() {
            @Override
            public void onStart() {
                // Hides the previous error and blocks the screen with a progress dialog until
                // onFinish dismisses it.
                verifyErrorView.setVisibility(View.GONE);
                progressDialog.setTitle("正在验证");
                progressDialog.show();
            }

            @Override
            public Void call() throws ApiException, HttpException, InternalException {
                phoneApi.submitSmsCode(smsId, smsCode);
                return null;
            }

            @Override
            public void onSuccess(Void aVoid) {
                VerifyHandler verifyHadler = getVerifyHandler();
                if (verifyHadler != null) {
                    verifyHadler.notifyResult(true);
                }
                finish();
            }

            @Override
            public void onError(Exception e) {
                // An API error shows the server's own message. Other errors leave no message, only
                // the dismissed progress dialog.
                if (e instanceof ApiException) {
                    verifyErrorView.setText(((ApiException) e).getApiResponse().getMessage());
                    verifyErrorView.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onFinish() {
                progressDialog.dismiss();
            }
        });
    }

    /**
     * Counts down the resend wait, labelling the button with the whole seconds left (12500 ms
     * shows "12s") and keeping it disabled. At the end the button reads resend again and is
     * enabled.
     */
    private class ResendTimer extends CountDownTimer {
        public ResendTimer(int resendInterval) {
            // A zero or negative interval becomes the default.
            super(resendInterval > 0
                            ? resendInterval
                            : 60 * 1000, // 默认60s间隔
                    1000);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            if (sendSmsView != null) {
                sendSmsView.setText(String.format("%ds", millisUntilFinished / 1000));
                sendSmsView.setEnabled(false);
            }
        }

        @Override
        public void onFinish() {
            if (sendSmsView != null) {
                sendSmsView.setText("再次发送");
                sendSmsView.setEnabled(true);
            }
        }
    }
}
