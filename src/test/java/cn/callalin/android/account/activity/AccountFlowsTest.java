package cn.callalin.android.account.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.widget.EditText;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import cn.callalin.android.account.AccountManager;
import cn.callalin.android.account.api.RegisterApi;
import cn.callalin.android.account.api.data.CheckSmsResponse;
import cn.callalin.android.account.api.data.CheckType;
import cn.callalin.android.account.captcha.CaptchaDialog;
import cn.callalin.android.core.config.AppConfig;
import cn.callalin.android.framework.core.R;
import stubs.server.StubServer;
import stubs.server.routes.AccountRoutes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static cn.solnetro.branch.MainLooperWaits.waitFor;

/**
 * The account screens against the stand-in account server: register through the SMS check, sign
 * in with a password (and the image captcha after three wrong ones), the step each `from` opens,
 * and the password rules.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountFlowsTest {

    private static final String PHONE = "13800138000";
    private StubServer server;

    @Before
    public void setUp() {
        server = StubServer.start();
        server.reset();
        AccountManager.getInstance().logout();
    }

    @Test
    public void registerChecksTheSmsCodeAndSignsIn() throws Exception {
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class, new Intent()).setup().get();
        type(register, R.id.username, PHONE);
        type(register, R.id.password, "secret1");
        register.findViewById(R.id.btn_ok).performClick();
        ShadowActivity.IntentForResult validation = waitForStarted(register);
        assertEquals(ValidationActivity.class.getName(), validation.intent.getComponent().getClassName());
        assertEquals(1, validation.intent.getIntExtra("__from__", 0));

        ValidationActivity check = Robolectric.buildActivity(ValidationActivity.class, validation.intent).setup().get();
        type(check, R.id.code_input, AccountRoutes.lastSmsCode(server, PHONE));
        check.findViewById(R.id.ok_btn).performClick();
        waitFor(() -> check.isFinishing());

        assertEquals(Activity.RESULT_OK, shadowOf(check).getResultCode());
        assertEquals(PHONE, AccountManager.getInstance().getCurrentUser().getPhone());
        assertNotNull(AccountRoutes.account(server, PHONE));
    }

    @Test
    public void passwordSignInSavesTheUserAndBroadcastsIt() throws Exception {
        createAccount(PHONE, "secret1");
        final List<String> heard = new ArrayList<>();
        AppConfig.getBroadcastManager().registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                heard.add(intent.getAction());
            }
        }, new IntentFilter("cn.callalin.android.account.ACTION_LOGINED"));

        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, new Intent()).setup().get();
        type(login, R.id.username, PHONE);
        type(login, R.id.password, "secret1");
        login.findViewById(R.id.btn_ok).performClick();
        waitFor(() -> login.isFinishing());

        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
        assertEquals(PHONE, AccountManager.getInstance().getCurrentUser().getPhone());
        assertTrue(heard.contains("cn.callalin.android.account.ACTION_LOGINED"));
    }

    @Test
    public void threeWrongPasswordsAskForTheImageCaptchaUntilItIsSolved() throws Exception {
        createAccount(PHONE, "secret1");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, new Intent()).setup().get();
        type(login, R.id.username, PHONE);
        for (int i = 0; i < 3; i++) {
            type(login, R.id.password, "wrong" + i);
            login.findViewById(R.id.btn_ok).performClick();
            waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
            ShadowToast.reset();
        }
        type(login, R.id.password, "secret1");
        login.findViewById(R.id.btn_ok).performClick();
        CaptchaDialog dialog = waitForCaptcha(login);
        String captchaId = AccountRoutes.lastCaptchaId(server);

        // a wrong answer draws a new captcha (error 20011) and keeps the dialog up
        String first = AccountRoutes.captchaCode(server, captchaId);
        ((EditText) dialog.getDialog().findViewById(R.id.captcha_input)).setText("XXXX");
        dialog.getDialog().findViewById(R.id.btn_ok).performClick();
        waitFor(() -> !first.equals(AccountRoutes.captchaCode(server, captchaId)));
        assertTrue(dialog.getDialog().isShowing());

        ((EditText) dialog.getDialog().findViewById(R.id.captcha_input)).setText(AccountRoutes.captchaCode(server, captchaId));
        dialog.getDialog().findViewById(R.id.btn_ok).performClick();
        waitFor(() -> AccountRoutes.captchaCode(server, captchaId) == null);

        login.findViewById(R.id.btn_ok).performClick();
        waitFor(() -> login.isFinishing());
        assertEquals(PHONE, AccountManager.getInstance().getCurrentUser().getPhone());
    }

    @Test
    public void eachFromOpensItsOwnStep() throws Exception {
        createAccount(PHONE, "secret1");
        String[][] steps = {
                {"1", "/api/open/v2/register/resend-sms.htm"},
                {"3", "/api/open/v2/change-phone/resend-sms.htm"},
                {"4", "/api/open/v2/forgot-password/resend-sms.htm"},
                {"5", "/api/open/v2/set-password/check.htm"},
        };
        for (String[] step : steps) {
            CheckSmsResponse response = new CheckSmsResponse();
            response.setSmsId("sms-" + step[0]);
            response.setCheckType(CheckType.FALSE);
            Intent intent = new ValidationActivity.ValidationIntentBuilder(RuntimeEnvironment.getApplication())
                    .setFrom(Integer.parseInt(step[0])).setMobile(PHONE).setCheckResponse(response).build();
            ValidationActivity check = Robolectric.buildActivity(ValidationActivity.class, intent).setup().get();
            assertFalse(step[0], check.isFinishing());
            if (!"4".equals(step[0])) {
                check.findViewById(R.id.btn_resend_input).performClick();
            }
            waitFor(() -> server.log.contains(step[1]));
        }
    }

    @Test
    public void passwordsMustHaveSixToTwentyCharactersWithoutSpaces() throws Exception {
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class, new Intent()).setup().get();
        type(register, R.id.username, PHONE);
        for (String bad : new String[]{"12345", "123456789012345678901", "abc def"}) {
            type(register, R.id.password, bad);
            register.findViewById(R.id.btn_ok).performClick();
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(server.log.isEmpty());
        type(register, R.id.password, "abcdef");
        register.findViewById(R.id.btn_ok).performClick();
        waitFor(() -> server.log.contains("/api/open/v2/register/check.htm"));
    }

    // ------------------------------------------------------------------

    private void createAccount(String phone, String password) throws Exception {
        RegisterApi api = new RegisterApi();
        CheckSmsResponse sms = api.checkRegister(phone, password, CheckType.FALSE, "");
        api.submitRegister(sms.getSmsId(), AccountRoutes.lastSmsCode(server, phone));
        server.log.clear();
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private static ShadowActivity.IntentForResult waitForStarted(Activity activity) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
            if (started != null) {
                return started;
            }
            Thread.sleep(20);
        }
        throw new AssertionError("nothing started");
    }

    private static CaptchaDialog waitForCaptcha(FragmentActivity activity) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
                if (f instanceof CaptchaDialog && ((CaptchaDialog) f).getDialog() != null) {
                    return (CaptchaDialog) f;
                }
            }
            Thread.sleep(20);
        }
        throw new AssertionError("no captcha dialog");
    }
}
