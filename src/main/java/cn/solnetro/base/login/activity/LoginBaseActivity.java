/*
 * Provides a shared phone-and-code login screen. Subclasses supply the code request and the login
 * request as AsyncCallbacks, and this base checks the inputs, throttles code requests, shows a
 * loading dialog and runs the requests. After a code is sent, a subclass calls startCountdown,
 * which disables the get-code button and counts down through posted runnables. Tapping the logo 15
 * times within 7 seconds flips ApiClient.useReleaseHost and rewrites static URLs in AppConfig,
 * which is state shared across the whole app.
 */
package cn.solnetro.base.login.activity;

import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.callalin.android.account.ui.LoadingDialog;
import cn.callalin.android.core.api.async.AsyncCallback;
import cn.callalin.android.core.api.async.AsyncExecutor;
import cn.callalin.android.core.ui.DialogUtils;
import cn.callalin.android.core.utils.ToastUtils;
import cn.solnetro.base.activity.BaseActivity;
import cn.solnetro.base.config.ApiClient;
import cn.solnetro.base.config.AppConfig;

import com.baidu.mobstat.StatService;
import com.sawa.module.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;

public abstract class LoginBaseActivity extends BaseActivity {
    private EditText phoneInput;
    private EditText codeInput;
    private TextView getCodeButton;
    private LoadingDialog accountDialog;

    /**
     * This starts at 0, so the first get-code tap always passes the 2000 ms throttle.
     */
    private long lastCodeRequestTime;
    /**
     * This holds the timestamps of logo taps from the last 7 seconds and is used by
     * toggleServerEnvironment.
     */
    private List<Long> recentTapTimes = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_login);
        setFitsSystemWindow(false);

        accountDialog = new LoadingDialog(this);
        // The rotation shows which host is active when the screen is created.
        // toggleServerEnvironment does not update it later.
        findViewById(R.id.iv_logo).setRotation(ApiClient.useReleaseHost ? 180 : 0);


        if (Build.VERSION.SDK_INT >= 21) {
            getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            getWindow().setStatusBarColor(Color.TRANSPARENT);
        }

        phoneInput = (EditText) findView(R.id.et_phone);
        codeInput = (EditText) findView(R.id.et_code);

        getCodeButton = (TextView) findView(R.id.btn_get_code);
        View loginButton = findView(R.id.btn_login);

        getCodeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isBlank(getPhone())) {
                    DialogUtils.showToast("您还没有填写手机号");
                } else {
                    long nowTime = Calendar.getInstance().getTimeInMillis();
                    // Taps within 2000 ms of the last accepted tap are dropped. For example, after
                    // a tap accepted at t=10000, a tap at 11500 is ignored and a tap at 12001 is
                    // accepted. The time is stored before createCodeRequest runs, so a null
                    // callback still starts the window.
                    if (nowTime - lastCodeRequestTime > 2000) {
                        lastCodeRequestTime = nowTime;

                        AsyncCallback callback = createCodeRequest();
                        if (callback != null) {
                            AsyncExecutor.execute(callback);
                        }
                    }
                }
            }
        });

        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isBlank(getPhone())) {
                    DialogUtils.showToast("您还没有填写手机号");
                } else if (isBlank(getCode())) {
                    DialogUtils.showToast("您还没有填写验证码");
                } else {
                    // The dialog is shown before the callback is built, so a null callback must
                    // dismiss it right away. On the non-null path, this method leaves the dialog
                    // open.
                    showProgress("登录中...");
                    AsyncCallback callback = createLoginRequest();
                    if (callback != null) {
                        AsyncExecutor.execute(callback);
                    } else {
                        dismissProgress();
                    }
                }
            }
        });

        findViewById(R.id.iv_logo).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleServerEnvironment();
            }
        });
    }

    private void toggleServerEnvironment() {
        long now = System.currentTimeMillis();
        // Taps older than 7000 ms are pruned before the new one is added, so the list only holds a
        // sliding window. For example, 15 taps about 400 ms apart (5.6 s in total) trigger the
        // toggle, while a pause longer than 7 s drops the earlier taps.
        for (Iterator<Long> iter = recentTapTimes.iterator(); iter.hasNext(); ) {
            long tapTime = iter.next();
            if (now - tapTime > 7000) {
                iter.remove();
            }
        }
        recentTapTimes.add(now);
        if (recentTapTimes.size() >= 15) {
            // Clearing the list makes the next toggle need a fresh run of 15 taps.
            recentTapTimes.clear();
            ApiClient.useReleaseHost = !ApiClient.useReleaseHost;

            String type = ApiClient.useReleaseHost ? "调试服务器" : "正式服务器";
            DialogUtils.showToast("APP已经链接" + type);

            // The branch uses the label chosen from the new flag value, so the first set of URLs
            // and the logging setting apply when useReleaseHost has just become true.
            if (type.equals("调试服务器")) {
                StatService.setAppKey("YOUR_BAIDU_STAT_APP_KEY");
                AppConfig.silentLog = false;
                AppConfig.technicianRegisterUrl = "http://admin.vendor.example/account.service.example/h5/technician-register/#/";
                AppConfig.technicianInviteUrl = "https://admin.vendor.example/account.service.example/h5/technician-invite/#/";
                AppConfig.billboardReportUrl = "https://admin.vendor.example/account.service.example/h5/car-master-billboard-test/#/report";
                AppConfig.billboardUserUrl = "https://admin.vendor.example/account.service.example/h5/car-master-billboard-test/#/user";
                AppConfig.billboardUrl = "https://admin.vendor.example/account.service.example/h5/car-master-billboard-test/#/";
                AppConfig.awardUrl = "https://admin.vendor.example/account.service.example/h5/technician-invite/#/getAward";
            } else {
                AppConfig.silentLog = true;
                AppConfig.technicianRegisterUrl = "https://admin.vendor.example/earth.service.example/h5/technician-register/#/";
                AppConfig.technicianInviteUrl = "https://admin.vendor.example/earth.service.example/h5/technician-invite/#/";
                AppConfig.billboardReportUrl = "https://admin.vendor.example/earth.service.example/h5/car-master-billboard/#/report";
                AppConfig.billboardUserUrl = "https://admin.vendor.example/earth.service.example/h5/car-master-billboard/#/user";
                AppConfig.billboardUrl = "https://admin.vendor.example/earth.service.example/h5/car-master-billboard/#/";
                AppConfig.awardUrl = "https://admin.vendor.example/earth.service.example/h5/technician-invite/#/getAward";
            }
        }
    }

    /**
     * Blank input comes back as null, so callers get a single value to test for an absent code.
     */
    protected String getCode() {
        String input = codeInput.getText().toString();
        return isBlank(input) ? null : input;
    }

    protected String getPhone() {
        String input = phoneInput.getText().toString();
        return isBlank(input) ? null : input;
    }

    protected abstract AsyncCallback createLoginRequest();

    protected abstract AsyncCallback createCodeRequest();

    /**
     * Focus moves to the code field, and the button's countdown starts from 60.
     */
    protected void startCountdown() {
        phoneInput.clearFocus();
        codeInput.requestFocus();
        ToastUtils.post(new CountdownRunnable(getCodeButton, 60));
    }

    /**
     * Each run shows the remaining seconds and posts a new instance holding the decremented count,
     * so no shared counter is kept. The button is held by a WeakReference, and the chain stops
     * once the view has been collected.
     */
    public static class CountdownRunnable implements Runnable {
        private final WeakReference<TextView> viewRef;

        private int secondsLeft;

        public CountdownRunnable(TextView view, int secondsLeft) {
            viewRef = new WeakReference<>(view);
            this.secondsLeft = secondsLeft;
        }

        @Override
        public void run() {
            // The count is decremented before it is shown, so a start of 60 first displays "59s".
            // A run holding 1 drops to 0, then restores the label and enables the button.
            secondsLeft--;
            TextView view = viewRef.get();
            if (view != null) {
                if (secondsLeft <= 0) {
                    view.setText("发送验证码");
                    view.setEnabled(true);
                } else {
                    view.setText(secondsLeft + "s");
                    view.setEnabled(false);
                    ToastUtils.postDelayed(new CountdownRunnable(view, secondsLeft), 1000);
                }
            }
        }
    }

    protected void showProgress(String progressText) {
        // The same LoadingDialog instance is reused, so each call only replaces its message.
        accountDialog.setMessage(progressText);
        accountDialog.show();
    }

    protected void dismissProgress() {
        accountDialog.dismiss();
    }

}
