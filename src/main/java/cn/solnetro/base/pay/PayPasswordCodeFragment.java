/*
 * Drives the SMS verification step for resetting the pay password. Tapping the send button
 * disables it, starts a countdown on it and runs SendCodeTask in the background; the string that
 * request returns is kept as token. Tapping submit runs VerifyCodeTask with the typed code and
 * that token. On success the returned string goes to PayPasswordSetActivity and this activity
 * finishes. Both tasks are WeakTask subclasses bound to this fragment and report failures as
 * toasts.
 */
package cn.solnetro.base.pay;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.callalin.android.core.api.async.AsyncExecutor;
import cn.callalin.android.core.api.async.WeakTask;
import cn.callalin.android.core.api.exception.ApiException;
import cn.callalin.android.core.api.exception.HttpException;
import cn.callalin.android.core.api.exception.InternalException;
import cn.callalin.android.core.ui.DialogUtils;
import cn.callalin.android.core.utils.StringUtils;
import cn.callalin.android.core.utils.ToastUtils;
import cn.callalin.android.ui.framework.fragment.BaseFragment;
import cn.solnetro.base.common.helper.ClickTracker;
import cn.solnetro.base.login.activity.LoginBaseActivity;
import cn.solnetro.base.pay.api.PayPasswordApi;

import com.sawa.module.R;

import java.lang.ref.WeakReference;

public class PayPasswordCodeFragment extends BaseFragment implements View.OnClickListener {
    private TextView sendCodeButton;
    private EditText codeInput;
    private String phone;
    /**
     * Null until SendCodeTask succeeds; VerifyCodeTask receives whatever value is held at the
     * moment submit is tapped.
     */
    private String token;

    @Override
    protected void initViews(View view, Bundle savedInstanceState) {
        // Must run before the phone label is filled in, since setText reads the field this call
        // sets.
        readPhoneArgument();
        ((TextView) view.findViewById(R.id.tv_phone)).setText(phone);
        sendCodeButton = (TextView) view.findViewById(R.id.btn_code);
        sendCodeButton.setOnClickListener(this);
        view.findViewById(R.id.tv_submit).setOnClickListener(this);
        codeInput = (EditText) view.findViewById(R.id.et_code);
    }

    private void readPhoneArgument() {
        phone = getArguments().getString("phone");
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_pay_passwrod_code;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_code) {
            // The countdown starts before the request and is not stopped if sending fails.
            startCountdown();
            AsyncExecutor.execute(new SendCodeTask(this));
        } else if (v.getId() == R.id.tv_submit) {
            ClickTracker.trackSubmitPasswordApply();
            String code = codeInput.getText().toString();
            // An empty code is rejected locally with a toast, and no request is made.
            if (StringUtils.isEmpty(code)) {
                DialogUtils.showToast("请填写验证码");
            } else {
                AsyncExecutor.execute(new VerifyCodeTask(this, code, token));
            }
        }
    }

    private void setToken(String token) {
        this.token = token;
    }

    private void goToSetPassword(String token) {
        PayPasswordSetActivity.launch(getActivity(), token);
        // Finishing the host keeps the code screen off the back stack once the user moves on to
        // setting the password.
        getActivity().finish();
    }

    protected void startCountdown() {
        sendCodeButton.setEnabled(false);
        // CountdownTask starts from 60 seconds and holds the button only through a WeakReference.
        ToastUtils.post(new CountdownTask(sendCodeButton, 60));
    }

    /**
     * 发送短信倒计时
     */
    public static class CountdownTask implements Runnable {
        private int secondsLeft;
        private final WeakReference<TextView> viewRef;

        public CountdownTask(TextView view, int seconds) {
            this.viewRef = new WeakReference<>(view);
            this.secondsLeft = seconds;
        }

        @Override
        public void run() {
            // Decrementing first means the first run shows one less than the start value, so from
            // 60 the label reads "59s". At zero or below the label resets and the button is
            // enabled again; otherwise the next tick is handed to
            // LoginBaseActivity.CountdownRunnable after 1000 ms with the current count. If the
            // view has been collected, nothing happens and no further tick is scheduled.
            secondsLeft--;
            TextView view = viewRef.get();
            if (view != null) {
                if (secondsLeft <= 0) {
                    view.setText("发送验证码");
                    view.setEnabled(true);
                } else {
                    view.setText(secondsLeft + "s");
                    view.setEnabled(false);
                    ToastUtils.postDelayed(new LoginBaseActivity.CountdownRunnable(view, secondsLeft), 1000);
                }
            }
        }
    }

    private static final class VerifyCodeTask extends WeakTask {
        private String inputCode;
        private final String token;

        VerifyCodeTask(PayPasswordCodeFragment target, String code, String token) {
            super(target);
            inputCode = code;
            this.token = token;
        }

        @Override
        public Object call() throws ApiException, HttpException, InternalException {
            return verify();
        }

        public String verify() throws ApiException, HttpException, InternalException {
            return new PayPasswordApi().verifySmsCode(inputCode, token);
        }

        @Override
        public void onSuccess(Object code) {
            onVerified((String) code);
        }

        /**
         * The string returned by verifySmsCode is treated as the token for the set-password step.
         */
        public void onVerified(String token) {
            ((PayPasswordCodeFragment) getTarget()).goToSetPassword(token);
        }

        @Override
        public void onError(Exception e) {
            DialogUtils.showToast("更新密码失败:" + e.getMessage());
        }
    }

    private static final class SendCodeTask extends WeakTask {
        SendCodeTask(PayPasswordCodeFragment target) {
            super(target);
        }

        @Override
        public Object call() throws InternalException {
            return requestCode();
        }

        public String requestCode() throws InternalException {
            return new PayPasswordApi().sendSmsCode();
        }

        @Override
        public void onSuccess(Object code) {
            onCodeSent((String) code);
        }

        /**
         * The returned string becomes the fragment's token, which VerifyCodeTask later sends along
         * with the code.
         */
        public void onCodeSent(String token) {
            ((PayPasswordCodeFragment) getTarget()).setToken(token);
            DialogUtils.showToast("验证码已经发送");
        }

        @Override
        public void onError(Exception e) {
            DialogUtils.showToast("验证码发送失败:" + e.getMessage());
        }
    }
}
