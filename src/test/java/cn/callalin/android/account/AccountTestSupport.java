package cn.callalin.android.account;

import android.app.Activity;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.widget.EditText;

import org.robolectric.shadows.ShadowActivity;

import cn.callalin.android.account.api.LoginSmsApi;
import cn.callalin.android.account.api.RegisterApi;
import cn.callalin.android.account.api.data.CheckSmsResponse;
import cn.callalin.android.account.api.data.CheckType;
import cn.callalin.android.account.api.data.PopupCaptchaResponse;
import cn.callalin.android.account.api.data.UserInfoResponse;
import stubs.server.StubServer;
import stubs.server.routes.AccountRoutes;

import static org.robolectric.Shadows.shadowOf;

/** Waits and set-ups shared by the account screen tests (the stand-in server answers on its own threads). */
public final class AccountTestSupport {

    private AccountTestSupport() {
    }

    /** An account made through the register API (password as the app sends it), not signed in. */
    public static void createAccount(StubServer server, String phone, String password) throws Exception {
        RegisterApi api = new RegisterApi();
        CheckSmsResponse sms = api.checkRegister(phone, password, CheckType.FALSE, "");
        api.submitRegister(sms.getSmsId(), AccountRoutes.lastSmsCode(server, phone));
    }

    /** Signs in by SMS code through the API (a new phone gets an account without password) and saves the user. */
    public static UserInfoResponse signInBySms(StubServer server, String phone) throws Exception {
        LoginSmsApi api = new LoginSmsApi();
        PopupCaptchaResponse captcha = api.requestCaptcha();
        CheckSmsResponse sms = api.checkLoginSms(phone, captcha.getCaptchaId(),
                AccountRoutes.captchaCode(server, captcha.getCaptchaId()), false);
        UserInfoResponse user = api.loginBySms(sms.getSmsId(), AccountRoutes.lastSmsCode(server, phone));
        AccountHelper.saveUser(user);
        idle();
        return user;
    }

    public static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The next activity this one started (for a result or not). */
    public static ShadowActivity.IntentForResult waitForStarted(Activity activity) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            idle();
            ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
            if (started != null) {
                return started;
            }
            Thread.sleep(20);
        }
        throw new AssertionError("nothing started");
    }

    /** The dialog fragment of this type once its dialog is up. */
    public static <T extends DialogFragment> T waitForDialog(FragmentActivity activity, Class<T> type) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            idle();
            for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
                if (type.isInstance(f) && ((DialogFragment) f).getDialog() != null) {
                    return type.cast(f);
                }
            }
            Thread.sleep(20);
        }
        throw new AssertionError("no " + type.getSimpleName());
    }
}
