package cn.solnetro.branch.login.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import cn.callalin.android.core.utils.PreferenceUtils;
import cn.solnetro.base.common.bean.PushInfo;
import cn.solnetro.base.common.bean.TokenInfo;
import cn.solnetro.branch.R;
import cn.solnetro.branch.login.bean.JavaLoginInfo;
import cn.solnetro.branch.main.SignedInBroker;
import cn.solnetro.branch.main.activity.NewMainActivity;
import cn.solnetro.branch.main.activity.RegisterActivity;
import stubs.server.routes.BranchMainRoutes;

import static cn.solnetro.branch.MainLooperWaits.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    private LoginActivity login;

    @Before
    public void setUp() {
        JavaLoginInfo.clear();
        TokenInfo.clear();
        login = Robolectric.buildActivity(LoginActivity.class).setup().get();
    }

    @Test
    public void smsCodeSignsInStoresTheSessionAndOpensHome() throws Exception {
        SignedInBroker b = SignedInBroker.registered("13800000001", false);
        type(R.id.et_phone, "13800000001");
        login.findViewById(R.id.btn_get_code).performClick();
        waitFor(() -> login.getVerifyCode() != null);

        type(R.id.et_code, BranchMainRoutes.lastSmsCode(b.state, "13800000001"));
        login.findViewById(R.id.btn_login).performClick();
        Intent next = nextStarted();

        assertEquals(NewMainActivity.class.getName(), next.getComponent().getClassName());
        JavaLoginInfo info = JavaLoginInfo.get();
        assertEquals(b.id(), info.getBroker().getId());
        assertTrue(b.state.tokens.containsKey(TokenInfo.getToken()));
        assertEquals(b.broker.getString("pushId"), PushInfo.getPushId());
        assertEquals("110000", PreferenceUtils.getString("GYK", "cityCode", null));
    }

    @Test
    public void wrongCodeShowsTheServersMessage() throws Exception {
        SignedInBroker.registered("13800000001", false);
        type(R.id.et_phone, "13800000001");
        login.findViewById(R.id.btn_get_code).performClick();
        waitFor(() -> login.getVerifyCode() != null);

        type(R.id.et_code, "000000x");
        login.findViewById(R.id.btn_login).performClick();
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null && ShadowToast.getTextOfLatestToast().startsWith("登录失败"));

        assertEquals("登录失败（验证码错误)", ShadowToast.getTextOfLatestToast());
        assertNull(JavaLoginInfo.get());
    }

    @Test
    public void unknownPhoneLeadsToRegistration() throws Exception {
        SignedInBroker.registered("13800000001", false);
        type(R.id.et_phone, "13811112222");
        login.findViewById(R.id.btn_get_code).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);

        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals(RegisterActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void smsFreePhoneSignsInWithoutRequestingACode() throws Exception {
        SignedInBroker b = SignedInBroker.registered("19900000001", false);
        type(R.id.et_phone, "19900000001");
        type(R.id.et_code, "1234");
        login.findViewById(R.id.btn_login).performClick();

        assertEquals(NewMainActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertNotNull(JavaLoginInfo.get());
        assertTrue(b.state.smsRequests.isEmpty());
    }

    private void type(int id, String text) {
        ((EditText) login.findViewById(id)).setText(text);
    }

    private Intent nextStarted() throws Exception {
        final Intent[] found = new Intent[1];
        waitFor(() -> (found[0] = shadowOf(login).getNextStartedActivity()) != null);
        return found[0];
    }
}
