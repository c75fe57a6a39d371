/*
 * Completes phone login on top of LoginBaseActivity by supplying the two async requests it asks
 * for: SendCodeTask fetches a code by SMS and stores it, and LoginTask sends that code, the phone
 * and the getCode() value to LoginApi. On success onLoginSuccess drops the push tags of any
 * previously stored login, stores the new login, token, push id and city code, binds the new tags,
 * looks up a city short name from an asset file, then opens the main screen and closes itself.
 * Phones starting with 199 log in without a fetched code.
 */
package cn.solnetro.branch.login.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import cn.callalin.android.core.api.async.AsyncCallback;
import cn.callalin.android.core.api.async.WeakTask;
import cn.callalin.android.core.api.exception.ApiException;
import cn.callalin.android.core.api.exception.HttpException;
import cn.callalin.android.core.api.exception.InternalException;
import cn.callalin.android.core.config.AppConfig;
import cn.callalin.android.core.data.CityNameCodeMapping;
import cn.callalin.android.core.ui.DialogUtils;
import cn.callalin.android.core.utils.IoUtils;
import cn.callalin.android.core.utils.LogUtils;
import cn.callalin.android.core.utils.NetworkUtils;
import cn.callalin.android.core.utils.PreferenceUtils;
import cn.callalin.android.core.utils.StringUtils;
import cn.solnetro.base.CityProvider;
import cn.solnetro.base.common.UpdateHelper;
import cn.solnetro.base.common.bean.PushInfo;
import cn.solnetro.base.common.bean.TokenInfo;
import cn.solnetro.base.common.helper.KeyboardUtils;
import cn.solnetro.base.common.push.PushHelper;
import cn.solnetro.base.login.activity.LoginBaseActivity;
import cn.solnetro.branch.R;
import cn.solnetro.branch.api.LoginApi;
import cn.solnetro.branch.common.EventTracker;
import cn.solnetro.branch.login.bean.JavaLoginInfo;
import cn.solnetro.branch.main.activity.NewMainActivity;
import cn.solnetro.branch.main.activity.RegisterActivity;

import com.umeng.analytics.MobclickAgent;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

public class LoginActivity extends LoginBaseActivity {

    /**
     * Set only by SendCodeTask after a non-empty response; while null, createLoginRequest refuses
     * to log in numbers not starting with 199.
     */
    private String verifyCode;

    public LoginActivity() {
        interceptor = new UpdateHelper(this, this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 注册
        findViewById(R.id.btn_register).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RegisterActivity.start(LoginActivity.this);
                EventTracker.trackClick(LoginActivity.this, "ClickRegister", "点击注册", 1);
            }
        });
    }

    public void onLoginSuccess(JavaLoginInfo javaLoginInfo) {
        // Reads the login stored before this one, before JavaLoginInfo.set replaces it, so its
        // push id tag and tags are removed first; on a first login it is null and this step is
        // skipped.
        JavaLoginInfo loginInfo = JavaLoginInfo.get();
        if (loginInfo != null) {
            PushHelper.removeTag(loginInfo.getBroker().getPushId());

            if ((loginInfo.getTags() != null) && (!loginInfo.getTags().isEmpty())) {
                for (String tag : loginInfo.getTags()) {
                    PushHelper.deleteTag(tag);
                }
            }
        }
        CityProvider.setCityCode(javaLoginInfo.getBroker().getCityCode());

        // Stored before the city lookup below, which reads JavaLoginInfo.get() and would otherwise
        // see the old broker.
        JavaLoginInfo.set(javaLoginInfo);
        TokenInfo.setToken(javaLoginInfo.getToken());
        PushInfo.setPushId(javaLoginInfo.getBroker().getPushId());

        if (KeyboardUtils.isKeyboardActive()) {
            KeyboardUtils.toggleKeyboard();
        }


        // Read back from PushInfo; an empty id skips account binding.
        String pushId = PushInfo.getPushId();
        if (StringUtils.isNotEmpty(pushId)) {
            PushHelper.bindAccount(pushId);
        }

        if ((javaLoginInfo.getTags() != null) && (!javaLoginInfo.getTags().isEmpty())) {
            for (String tag : javaLoginInfo.getTags()) {
                PushHelper.addTag(tag);
            }
        }

        // Handed to AppConfig.runTask instead of being run inline; it uses the application
        // context, not this activity, which is finished a few lines later.
        AppConfig.runTask(new Runnable() {
            @Override
            public void run() {
                LoginActivity.saveCityShortName(AppConfig.getApplication());
            }
        });

        DialogUtils.showToast("登录成功");
        MobclickAgent.onProfileSignIn(javaLoginInfo.getBroker().getIdNo());

        openActivity(NewMainActivity.class);
        // Keeps the broker's raw city code, separate from the province-level code
        // saveCityShortName derives.
        PreferenceUtils.putString("GYK", "cityCode", javaLoginInfo.getBroker().getCityCode());
        InputMethodManager inputManager = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (inputManager.isActive()) {
            inputManager.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, InputMethodManager.HIDE_NOT_ALWAYS);
        }
        finish();
    }

    public static void saveCityShortName(Context context) {
        // Does nothing when no login is stored. Otherwise converts the broker's city code with
        // toProvinceCode, looks up its name through CityNameCodeMapping and scans the asset file;
        // the first line whose right part contains that name has its left part saved under
        // "cityInfo"/"cityShortName". With no match nothing is saved and any earlier value stays.
        JavaLoginInfo javaLoginInfo = JavaLoginInfo.get();
        if (javaLoginInfo == null) {
            return;
        }

        String cityCode = toProvinceCode(javaLoginInfo.getBroker().getCityCode());
        String cityName = CityNameCodeMapping.getCityName(cityCode);
        BufferedReader r = null;
        try {
            r = new BufferedReader(new InputStreamReader(
                    context.getAssets().open("city_abbr_to_carno_initial.txt"), "UTF-8"));
            String[] keyVlue;
            for (String line = r.readLine(); line != null; line = r.readLine()) {
                // A line such as "A=B=C" splits into three parts and is skipped, as is any line
                // without '='.
                keyVlue = line.split("=");
                if (keyVlue.length != 2) {
                    continue;
                }

                if (keyVlue[1].contains(cityName)) {
                    PreferenceUtils.putString("cityInfo", "cityShortName", keyVlue[0]);
                    // Returning inside try still runs finally, so the reader is closed on a match
                    // too.
                    return;
                }
            }
        } catch (IOException e) {
            // A read failure is only logged; no preference is written.
            LogUtils.debug("默认替换", e);
        } finally {
            IoUtils.closeQuietly(r);
        }
    }

    public static String toProvinceCode(String cityCode) {
        // First drops the last four characters. If that prefix starts with one of the four listed
        // codes the result is that code plus "0000", otherwise the last two characters become
        // "00": "110105" gives "110000", "320102" gives "320100". A code shorter than four
        // characters makes substring throw.
        String result = cityCode.substring(0, cityCode.length() - 4);
        String[] oldCodes = new String[]{"11", "31", "12", "50"};

        // Each miss rewrites result, but the new value keeps the same leading characters, so later
        // checks still test the original prefix: "310115" misses "11", becomes "310100", then
        // matches "31" and ends as "310000".
        for (String code : oldCodes) {
            if (result.startsWith(code)) {
                result = code + "0000";
                break;
            } else {
                result = cityCode.substring(0, cityCode.length() - 2) + "00";
            }
        }

        return result;
    }

    /**
     * Hides the keyboard, then asks the user to register and opens RegisterActivity on confirm;
     * SendCodeTask calls this when the error message contains "跳转".
     */
    public void toggleServerEnvironment() {
        if (KeyboardUtils.isKeyboardActive()) {
            KeyboardUtils.toggleKeyboard();
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder.setMessage("您还不是我们的注册用户，点击确定前往注册页面。");
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                openActivity(RegisterActivity.class);
            }
        });
        builder.setNegativeButton("取消", null);
        builder.show();
    }

    public String getVerifyCode() {
        return verifyCode;
    }

    private void setVerifyCode(final String verifyCode) {
        this.verifyCode = verifyCode;
    }

    /**
     * call() fetches the code from LoginApi.sendSms; the callbacks act on the activity through
     * getTarget().
     */
    private static class SendCodeTask extends WeakTask<LoginActivity, String> {
        private String phone;

        SendCodeTask(LoginActivity activity, String phone) {
            super(activity);

            this.phone = phone;
        }

        @Override
        public String call() throws ApiException, HttpException, InternalException {
            return new LoginApi().sendSms(phone);
        }

        @Override
        public void onSuccess(String verifyCode) {
            // An empty response counts as failure; only a non-empty code is kept and starts the
            // countdown.
            if (StringUtils.isEmpty(verifyCode)) {
                DialogUtils.showToast("发送验证码失败");
            } else {
                getTarget().setVerifyCode(verifyCode);
                getTarget().startCountdown();
            }
        }

        @Override
        public void onError(Exception e) {
            // Being offline is reported first; otherwise a message containing "跳转" leads to the
            // registration prompt, and any other error is shown with its message.
            if (!NetworkUtils.isConnected()) {
                DialogUtils.showToast("网络连接出错，请检查您的网络！");
            } else {
                LogUtils.stackTraceToString(e);
                if (e.getMessage() != null && e.getMessage().contains("跳转")) {
                    getTarget().toggleServerEnvironment();
                } else {
                    DialogUtils.showToast("发送验证码失败（" + e.getMessage() + ")");
                }
            }
        }
    }

    /**
     * Carries the fields given at construction; the verify code is null for numbers starting with
     * 199.
     */
    private static class LoginTask extends WeakTask<LoginActivity, JavaLoginInfo> {
        private String verifyCode;

        private String deviceId;

        private String phone;

        LoginTask(LoginActivity activity, String verifyCode, String deviceId, String phone) {
            super(activity);

            this.verifyCode = verifyCode;

            this.deviceId = deviceId;

            this.phone = phone;
        }

        @Override
        public JavaLoginInfo call() throws ApiException, HttpException, InternalException {
            // Argument order differs from the constructor: deviceId, then verifyCode, then phone.
            return new LoginApi().login(deviceId, verifyCode, phone);
        }

        @Override
        public void onSuccess(JavaLoginInfo result) {
            getTarget().onLoginSuccess(result);
        }

        @Override
        public void onError(Exception e) {
            if (!NetworkUtils.isConnected()) {
                DialogUtils.showToast("网络连接出错，请检查您的网络！");
            } else {
                LogUtils.stackTraceToString(e);
                DialogUtils.showToast("登录失败（" + e.getMessage() + ")");
            }
        }

        @Override
        public void onFinish() {
            // Hides the progress indicator once the task ends.
            getTarget().dismissProgress();
        }
    }

    @Override
    protected AsyncCallback createLoginRequest() {
        // Returns null, after a toast, when a number not starting with 199 has no fetched code
        // yet. In both branches getCode() goes into LoginTask's deviceId slot.
        AsyncCallback request = null;
        if (getPhone().startsWith("199")) {
            request = new LoginTask(this, null, getCode(), getPhone());
        } else {
            if (verifyCode == null) {
                DialogUtils.showToast("请先获取验证码");
            } else {
                request = new LoginTask(this, getVerifyCode(), getCode(), getPhone());
            }
        }
        return request;
    }

    @Override
    protected AsyncCallback createCodeRequest() {
        return new SendCodeTask(this, getPhone());
    }

    @Override
    protected void onResume() {
        // The page-start event is sent before super.onResume and the page-end event before
        // super.onPause, with the same page name so the two pair up.
        EventTracker.onPageStart(this, "登陆");
        super.onResume();
    }

    @Override
    protected void onPause() {
        EventTracker.onPageEnd(this, "登陆");
        super.onPause();
    }
}
