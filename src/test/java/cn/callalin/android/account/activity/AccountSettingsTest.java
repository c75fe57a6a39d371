package cn.callalin.android.account.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;

import cn.callalin.android.account.AccountHelper;
import cn.callalin.android.account.AccountManager;
import cn.callalin.android.account.api.LoginApi;
import cn.callalin.android.account.api.data.UserInfoResponse;
import cn.callalin.android.core.security.Digest;
import cn.callalin.android.framework.core.R;
import cn.callalin.android.image.avatar.activity.ClipActivity;
import cn.callalin.android.image.avatar.activity.EmptyResultActivity;
import stubs.server.StubServer;
import stubs.server.routes.AccountRoutes;
import stubs.server.routes.BaseRoutes;

import static cn.callalin.android.account.AccountTestSupport.createAccount;
import static cn.callalin.android.account.AccountTestSupport.idle;
import static cn.callalin.android.account.AccountTestSupport.signInBySms;
import static cn.callalin.android.account.AccountTestSupport.type;
import static cn.solnetro.branch.MainLooperWaits.waitFor;
import static cn.callalin.android.account.AccountTestSupport.waitForStarted;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Recovering a forgotten password, the account-security page (a first password, changing the
 * password and the phone) and the nickname/avatar page.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountSettingsTest {

    private static final String PHONE = "13800138000";
    private static final String NEW_PHONE = "13900139000";
    private StubServer server;

    @Before
    public void setUp() {
        server = StubServer.start();
        server.reset();
        AccountManager.getInstance().logout();
    }

    @Test
    public void forgottenPasswordIsResetThroughTheImageCaptchaAndAnSmsCode() throws Exception {
        createAccount(server, PHONE, "secret1");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, new Intent()).setup().get();
        type(login, R.id.username, PHONE);
        login.findViewById(R.id.can_not_login).performClick();
        ShadowActivity.IntentForResult forgotStart = waitForStarted(login);

        ForgotPasswordActivity forgot = Robolectric.buildActivity(ForgotPasswordActivity.class, forgotStart.intent).setup().get();
        waitFor(() -> forgot.findViewById(R.id.captcha_image).getVisibility() == View.VISIBLE);
        type(forgot, R.id.captcha_code, AccountRoutes.captchaCode(server, AccountRoutes.lastCaptchaId(server)));
        forgot.findViewById(R.id.btn_ok).performClick();
        ShadowActivity.IntentForResult checkStart = waitForStarted(forgot);

        // the step opens by sending the code again
        String first = AccountRoutes.lastSmsCode(server, PHONE);
        ValidationActivity check = Robolectric.buildActivity(ValidationActivity.class, checkStart.intent).setup().get();
        waitFor(() -> !first.equals(AccountRoutes.lastSmsCode(server, PHONE)));
        type(check, R.id.code_input_from_forget_password, AccountRoutes.lastSmsCode(server, PHONE));
        check.findViewById(R.id.btn_ok_from_forget_password).performClick();
        ShadowActivity.IntentForResult setStart = waitForStarted(check);

        SetPasswordActivity set = Robolectric.buildActivity(SetPasswordActivity.class, setStart.intent).setup().get();
        type(set, R.id.password, "newpass1");
        set.findViewById(R.id.btn_ok).performClick();
        waitFor(set::isFinishing);
        assertEquals(Digest.md5Text("newpass1"), AccountRoutes.account(server, PHONE).getString("password"));
        assertEquals(PHONE, AccountManager.getInstance().getCurrentUser().getPhone());

        shadowOf(check).receiveResult(setStart.intent, Activity.RESULT_OK, null);
        assertTrue(check.isFinishing());
        shadowOf(forgot).receiveResult(checkStart.intent, Activity.RESULT_OK, null);
        assertTrue(forgot.isFinishing());
        assertTrue(login.isFinishing());
    }

    @Test
    public void accountSafetySetsAFirstPasswordAndThenChangesIt() throws Exception {
        signInBySms(server, PHONE);
        AccountSafeActivity safe = Robolectric.buildActivity(AccountSafeActivity.class, new Intent()).setup().get();
        assertEquals("未设置", text(safe, R.id.password_text));

        safe.findViewById(R.id.password).performClick();
        ShadowActivity.IntentForResult verifyStart = waitForStarted(safe);
        ValidationActivity check = Robolectric.buildActivity(ValidationActivity.class, verifyStart.intent).setup().get();
        check.findViewById(R.id.btn_resend_input).performClick();
        waitFor(() -> check.getCheckResponse().getSmsId() != null);
        type(check, R.id.code_input, AccountRoutes.lastSmsCode(server, PHONE));
        check.findViewById(R.id.ok_btn).performClick();
        ShadowActivity.IntentForResult setStart = waitForStarted(check);

        SetPasswordActivity set = Robolectric.buildActivity(SetPasswordActivity.class, setStart.intent).setup().get();
        type(set, R.id.password, "first1");
        set.findViewById(R.id.btn_ok).performClick();
        waitFor(set::isFinishing);
        assertEquals(Digest.md5Text("first1"), AccountRoutes.account(server, PHONE).getString("password"));
        shadowOf(check).receiveResult(setStart.intent, Activity.RESULT_OK, null);
        assertTrue(check.isFinishing());
        shadowOf(safe).receiveResult(verifyStart.intent, Activity.RESULT_OK, null);
        assertEquals("已设置", text(safe, R.id.password_text));

        safe.findViewById(R.id.password).performClick();
        ShadowActivity.IntentForResult changeStart = waitForStarted(safe);
        assertEquals(ChangePasswordActivity.class.getName(), changeStart.intent.getComponent().getClassName());
        ChangePasswordActivity change = Robolectric.buildActivity(ChangePasswordActivity.class, changeStart.intent).setup().get();
        type(change, R.id.old_password, "first1");
        type(change, R.id.new_password, "second2");
        change.findViewById(R.id.btn_ok).performClick();
        waitFor(change::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(change).getResultCode());
        assertEquals(Digest.md5Text("second2"), AccountRoutes.account(server, PHONE).getString("password"));
    }

    @Test
    public void changingThePhoneChecksPasswordAndCaptchaThenTheNewPhonesCode() throws Exception {
        createAccount(server, PHONE, "secret1");
        AccountHelper.saveUser(new LoginApi().login(PHONE, "secret1", null));
        AccountSafeActivity safe = Robolectric.buildActivity(AccountSafeActivity.class, new Intent()).setup().get();
        safe.findViewById(R.id.account).performClick();
        ShadowActivity.IntentForResult changeStart = waitForStarted(safe);

        ChangePhoneActivity change = Robolectric.buildActivity(ChangePhoneActivity.class, changeStart.intent).setup().get();
        waitFor(() -> change.findViewById(R.id.captcha_image).getVisibility() == View.VISIBLE);
        type(change, R.id.password, "secret1");
        type(change, R.id.username, NEW_PHONE);
        type(change, R.id.captcha_code, AccountRoutes.captchaCode(server, AccountRoutes.lastCaptchaId(server)));
        change.findViewById(R.id.btn_ok).performClick();
        ShadowActivity.IntentForResult checkStart = waitForStarted(change);

        ValidationActivity check = Robolectric.buildActivity(ValidationActivity.class, checkStart.intent).setup().get();
        type(check, R.id.code_input, AccountRoutes.lastSmsCode(server, NEW_PHONE));
        check.findViewById(R.id.ok_btn).performClick();
        waitFor(check::isFinishing);
        assertNull(AccountRoutes.account(server, PHONE));
        assertEquals(NEW_PHONE, AccountRoutes.account(server, NEW_PHONE).getString("phone"));
        assertEquals(NEW_PHONE, text(safe, R.id.account_text));
        shadowOf(change).receiveResult(checkStart.intent, Activity.RESULT_OK, null);
        assertTrue(change.isFinishing());
    }

    @Test
    public void nicknameAndAPickedAvatarGoToTheProfile() throws Exception {
        UserInfoResponse user = signInBySms(server, PHONE);
        ChangeUserNameActivity.start(RuntimeEnvironment.getApplication(), user);
        Intent open = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        ChangeUserNameActivity names = Robolectric.buildActivity(ChangeUserNameActivity.class, open).setup().get();

        // pick a photo (album, then clip), both through the result relay
        names.findViewById(R.id.btn_change_user_add_head).performClick();
        EmptyResultActivity select = Robolectric.buildActivity(EmptyResultActivity.class,
                shadowOf(names).getNextStartedActivity()).setup().get();
        ShadowActivity.IntentForResult album = shadowOf(select).getNextStartedActivityForResult();
        File photo = File.createTempFile("avatar", ".jpg");
        byte[] bytes = "a small photo".getBytes("UTF-8");
        Files.write(photo.toPath(), bytes);
        shadowOf(select).receiveResult(album.intent, Activity.RESULT_OK, new Intent()
                .putStringArrayListExtra("image_selected", new ArrayList<>(Collections.singletonList(photo.getPath()))));
        idle();
        EmptyResultActivity clip = Robolectric.buildActivity(EmptyResultActivity.class,
                shadowOf(select).getNextStartedActivity()).setup().get();
        ShadowActivity.IntentForResult clipping = shadowOf(clip).getNextStartedActivityForResult();
        assertEquals(ClipActivity.class.getName(), clipping.intent.getComponent().getClassName());
        shadowOf(clip).receiveResult(clipping.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        waitFor(() -> AccountManager.getInstance().getCurrentUser().getAvatar().startsWith(StubServer.ADDRESS));

        type(names, R.id.username, "小七");
        names.findViewById(R.id.submit).performClick();
        waitFor(names::isFinishing);
        JSONObject account = AccountRoutes.account(server, PHONE);
        assertEquals("小七", account.getString("nickname"));
        assertArrayEquals(bytes, BaseRoutes.image(server, account.getString("avatar")));
        assertEquals("小七", AccountManager.getInstance().getCurrentUser().getNickname());
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
