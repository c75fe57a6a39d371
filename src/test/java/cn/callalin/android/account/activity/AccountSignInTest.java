package cn.callalin.android.account.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import cn.callalin.android.account.AccountManager;
import cn.callalin.android.account.api.LoginApi;
import cn.callalin.android.account.api.LoginSmsApi;
import cn.callalin.android.account.api.data.CheckSmsResponse;
import cn.callalin.android.account.api.data.PopupCaptchaResponse;
import cn.callalin.android.account.captcha.CheckSmsDialog;
import cn.callalin.android.core.api.exception.ApiException;
import cn.callalin.android.core.config.AppConfig;
import cn.callalin.android.core.security.Digest;
import cn.callalin.android.framework.core.R;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.tencent.qzone.QZone;
import stubs.server.StubServer;
import stubs.server.routes.AccountRoutes;

import static cn.callalin.android.account.AccountTestSupport.createAccount;
import static cn.callalin.android.account.AccountTestSupport.type;
import static cn.solnetro.branch.MainLooperWaits.waitFor;
import static cn.callalin.android.account.AccountTestSupport.waitForDialog;
import static cn.callalin.android.account.AccountTestSupport.waitForStarted;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * The other ways in: QQ (an unbound account binds a phone first), an SMS code (a new phone sets a
 * password and then a name), SSO, and the image-captcha screens.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountSignInTest {

    private static final String PHONE = "13800138000";
    private StubServer server;

    @Before
    public void setUp() {
        server = StubServer.start();
        server.reset();
        AccountManager.getInstance().logout();
    }

    @Test
    public void qqSignInOfAnUnboundAccountBindsAPhoneAndLaterSignsInAtOnce() throws Exception {
        Map<String, String> qqUser = new HashMap<>();
        qqUser.put("userID", "qq-open-7");
        qqUser.put("token", "qq-token-7");
        qqUser.put("nickname", "七");
        ShareSDK.getPlatform(QZone.NAME).setClientUser(qqUser);

        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, new Intent()).setup().get();
        login.findViewById(R.id.login_qq).performClick();
        ShadowActivity.IntentForResult bind = waitForStarted(login);
        assertEquals(2, bind.intent.getIntExtra("__from__", 0));
        assertEquals("qq-open-7", bind.intent.getStringExtra("__open_id__"));

        ValidationActivity check = Robolectric.buildActivity(ValidationActivity.class, bind.intent).setup().get();
        type(check, R.id.username_input, PHONE);
        check.findViewById(R.id.btn_resend_input).performClick();
        waitFor(() -> check.getCheckResponse().getSmsId() != null);
        type(check, R.id.code_input, AccountRoutes.lastSmsCode(server, PHONE));
        check.findViewById(R.id.ok_btn).performClick();
        waitFor(check::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(check).getResultCode());
        assertEquals(PHONE, AccountManager.getInstance().getCurrentUser().getPhone());
        shadowOf(login).receiveResult(bind.intent, Activity.RESULT_OK, null);
        assertTrue(login.isFinishing());

        // the QQ account is bound now: the next QQ sign-in signs in without binding
        AccountManager.getInstance().logout();
        LoginActivity again = Robolectric.buildActivity(LoginActivity.class, new Intent()).setup().get();
        again.findViewById(R.id.login_qq).performClick();
        waitFor(again::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(again).getResultCode());
        assertEquals(PHONE, AccountManager.getInstance().getCurrentUser().getPhone());
    }

    @Test
    public void smsSignInOfANewPhoneSetsAPasswordThenAsksForAName() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, new Intent()).setup().get();
        login.findViewById(R.id.phone_code_login).performClick();
        ShadowActivity.IntentForResult smsStart = waitForStarted(login);
        LoginSmsActivity sms = Robolectric.buildActivity(LoginSmsActivity.class, smsStart.intent).setup().get();

        type(sms, R.id.username_input, PHONE);
        sms.findViewById(R.id.btn_resend_input).performClick();
        CheckSmsDialog captcha = waitForDialog(sms, CheckSmsDialog.class);
        String captchaId = AccountRoutes.lastCaptchaId(server);
        ((EditText) captcha.getDialog().findViewById(R.id.captcha_input)).setText(AccountRoutes.captchaCode(server, captchaId));
        captcha.getDialog().findViewById(R.id.btn_ok).performClick();
        waitFor(() -> !sms.findViewById(R.id.btn_resend_input).isEnabled());

        type(sms, R.id.code_input, AccountRoutes.lastSmsCode(server, PHONE));
        sms.findViewById(R.id.btn_ok).performClick();
        ShadowActivity.IntentForResult setStart = waitForStarted(sms);
        assertEquals(PHONE, AccountManager.getInstance().getCurrentUser().getPhone());

        SetPasswordActivity set = Robolectric.buildActivity(SetPasswordActivity.class, setStart.intent).setup().get();
        type(set, R.id.password, "secret9");
        set.findViewById(R.id.btn_ok).performClick();
        waitFor(set::isFinishing);
        assertEquals(Digest.md5Text("secret9"), AccountRoutes.account(server, PHONE).getString("password"));
        assertTrue(AccountManager.getInstance().getCurrentUser().isPasswordSet());

        shadowOf(sms).receiveResult(setStart.intent, Activity.RESULT_OK, null);
        Intent name = shadowOf(sms).getNextStartedActivity();
        assertEquals(ChangeUserNameActivity.class.getName(), name.getComponent().getClassName());
        assertTrue(sms.isFinishing());
        shadowOf(login).receiveResult(smsStart.intent, Activity.RESULT_OK, null);
        assertTrue(login.isFinishing());
    }

    @Test
    public void ssoSignInChecksThePasswordThenTheSmsCode() throws Exception {
        createAccount(server, PHONE, "secret1");
        final List<String> heard = new ArrayList<>();
        AppConfig.getBroadcastManager().registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                heard.add(intent.getAction());
            }
        }, new IntentFilter("cn.callalin.android.account.ACTION_SSO_LOGIN_SUCCESS"));

        LoginSSOActivity sso = Robolectric.buildActivity(LoginSSOActivity.class, new Intent()).setup().get();
        type(sso, R.id.username, PHONE);
        type(sso, R.id.password, "secret1");
        sso.findViewById(R.id.btn_ok).performClick();
        waitFor(() -> sso.findViewById(R.id.step2_panel).getVisibility() == View.VISIBLE);

        type(sso, R.id.code_input, AccountRoutes.lastSmsCode(server, PHONE));
        sso.findViewById(R.id.btn_ok).performClick();
        waitFor(sso::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(sso).getResultCode());
        assertTrue(heard.contains("cn.callalin.android.account.ACTION_SSO_LOGIN_SUCCESS"));
    }

    @Test
    public void ssoSignInKeepsTheRememberedUsernameAndPasswordWhileTheUserFetchesTheSmsCode() throws Exception {
        createAccount(server, PHONE, "secret1");
        ActivityController<LoginSSOActivity> first = Robolectric.buildActivity(LoginSSOActivity.class, new Intent()).setup();
        LoginSSOActivity sso = first.get();
        sso.findViewById(R.id.remember_username).performClick();
        sso.findViewById(R.id.remember_password).performClick();
        type(sso, R.id.username, PHONE);
        type(sso, R.id.password, "secret1");
        sso.findViewById(R.id.btn_ok).performClick();
        waitFor(() -> sso.findViewById(R.id.step2_panel).getVisibility() == View.VISIBLE);
        // the user leaves the screen to read the SMS, and the screen is gone when they come back
        first.pause().stop().destroy();

        LoginSSOActivity again = Robolectric.buildActivity(LoginSSOActivity.class, new Intent()).setup().get();
        assertEquals(PHONE, ((EditText) again.findViewById(R.id.username)).getText().toString());
        assertEquals("secret1", ((EditText) again.findViewById(R.id.password)).getText().toString());
    }

    @Test
    public void captchaScreensAnswerATokenThatUnlocksSignInAndAnSmsCheck() throws Exception {
        createAccount(server, PHONE, "secret1");
        LoginApi api = new LoginApi();
        PopupCaptchaResponse locked = null;
        for (int i = 0; i < 4 && locked == null; i++) {
            try {
                api.login(PHONE, i < 3 ? "wrong" : "secret1", null);
                fail("signed in with a wrong password");
            } catch (ApiException e) {
                if (e.getErrorCode() == 30000) {
                    locked = e.getApiResponse().getData(PopupCaptchaResponse.class);
                }
            }
        }
        assertNotNull(locked);

        Intent ask = new Intent(RuntimeEnvironment.getApplication(), PopupCaptchaActivity.class)
                .putExtra("__captcha_response__", locked);
        PopupCaptchaActivity popup = Robolectric.buildActivity(PopupCaptchaActivity.class, ask).setup().get();
        // The captcha image, on the account host, shows.
        final ImageView captcha = (ImageView) popup.findViewById(R.id.captcha_view);
        waitFor(() -> captcha.getDrawable() instanceof BitmapDrawable);
        type(popup, R.id.captcha_input, AccountRoutes.captchaCode(server, locked.getCaptchaId()));
        popup.findViewById(R.id.btn_ok).performClick();
        waitFor(popup::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(popup).getResultCode());
        assertNotNull(shadowOf(popup).getResultIntent().getStringExtra("__captcha_token_"));
        assertEquals(PHONE, api.login(PHONE, "secret1", null).getPhone());

        String other = "13900139000";
        PopupCaptchaResponse smsCaptcha = new LoginSmsApi().requestCaptcha();
        Intent askSms = new Intent(RuntimeEnvironment.getApplication(), PopupCaptchaLoginActivity.class)
                .putExtra("__captcha_response__", smsCaptcha).putExtra("__extra_phone_number__", other);
        PopupCaptchaLoginActivity popupSms = Robolectric.buildActivity(PopupCaptchaLoginActivity.class, askSms).setup().get();
        assertFalse(popupSms.isFinishing());
        type(popupSms, R.id.captcha_input, AccountRoutes.captchaCode(server, smsCaptcha.getCaptchaId()));
        popupSms.findViewById(R.id.btn_ok).performClick();
        waitFor(popupSms::isFinishing);
        assertEquals(9, shadowOf(popupSms).getResultCode());
        CheckSmsResponse checked = (CheckSmsResponse) shadowOf(popupSms).getResultIntent().getSerializableExtra("__extra_sms_response__");
        assertNotNull(checked.getSmsId());
        assertNotNull(AccountRoutes.lastSmsCode(server, other));
    }
}
