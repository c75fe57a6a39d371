package cn.solnetro.branch.main.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.webkit.WebView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Method;

import cn.solnetro.base.common.bean.TokenInfo;
import cn.solnetro.base.config.AppConfig;
import cn.solnetro.branch.R;
import cn.solnetro.branch.login.bean.JavaLoginInfo;
import cn.solnetro.branch.main.SignedInBroker;
import stubs.server.routes.BranchMainRoutes;

import static cn.solnetro.branch.MainLooperWaits.waitFor;
import static cn.solnetro.branch.main.activity.NewMainActivityTest.nextStarted;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MineCenterActivityTest {

    @Test
    public void showsBalanceAndProfileAndItsMenuOpensMyEnquiries() throws Exception {
        SignedInBroker b = SignedInBroker.signedIn(false);
        BranchMainRoutes.credit(b.state, b.id(), "35.20");
        MineCenterActivity centre = Robolectric.buildActivity(MineCenterActivity.class).setup().get();
        final TextView balance = (TextView) centre.findViewById(R.id.tv_balance);
        waitFor(() -> "35.20".equals(balance.getText().toString()));
        assertEquals("测试经纪人", ((TextView) centre.findViewById(R.id.tv_branchName)).getText().toString());

        RecyclerView menu = (RecyclerView) centre.findViewById(R.id.rv_mine_center);
        menu.measure(0, 0);
        menu.layout(0, 0, 1000, 2000);
        menu.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.ll_main_home_menu).performClick();
        assertEquals(EnquiryActivity.class.getName(), nextStarted(centre).getComponent().getClassName());
    }

    @Test
    public void signingOutClearsTheSessionAndReturnsToSignIn() throws Exception {
        SignedInBroker.signedIn(false);
        MineCenterActivity centre = Robolectric.buildActivity(MineCenterActivity.class).setup().get();
        centre.findViewById(R.id.tv_mine_center_out).performClick();

        Intent next = nextStarted(centre);
        assertEquals(AppConfig.deviceId, next.getComponent().getClassName());
        assertNull(JavaLoginInfo.get());
        assertEquals("", TokenInfo.getToken());
        assertTrue(centre.isFinishing());
    }

    /** 我的邀请码: the page's script asks for the share sheet from the bridge's thread, and the sheet shows. */
    @Test
    public void inviteCodePageShowsTheShareSheetItsScriptAsksFor() throws Exception {
        SignedInBroker.signedIn(false);
        MyInviteCodeActivity invite = Robolectric.buildActivity(MyInviteCodeActivity.class).setup().get();
        final Object bridge = shadowOf((WebView) invite.findViewById(R.id.web_content)).getJavascriptInterface("android");
        final Method share = bridge.getClass().getMethod("showShareDialog", String.class, String.class, String.class);
        Thread script = new Thread(() -> {
            try {
                share.invoke(bridge, "http://share.sampleapps.example/invite", "邀请", "注册成为经纪人");
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
        script.start();
        script.join();
        shadowOf(Looper.getMainLooper()).idle();
        Dialog sheet = ShadowDialog.getLatestDialog();
        assertTrue(sheet != null && sheet.isShowing());
        assertNotNull(sheet.findViewById(R.id.fl_friend));
    }

    /** The rule every signed-in call rests on: an expired token (error 6003) ends the session. */
    @Test
    public void expiredTokenEndsTheSession() throws Exception {
        SignedInBroker b = SignedInBroker.signedIn(false);
        BranchMainRoutes.expireTokens(b.state);
        MineCenterActivity centre = Robolectric.buildActivity(MineCenterActivity.class).setup().get();

        // ApiClient clears the token and closes every screen but the sign-in ones.
        waitFor(() -> "".equals(TokenInfo.getToken()) && centre.isFinishing());
        assertTrue(b.state.tokens.isEmpty());
    }
}
