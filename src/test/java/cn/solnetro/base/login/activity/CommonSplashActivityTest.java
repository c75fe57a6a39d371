package cn.solnetro.base.login.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.Fragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import cn.solnetro.base.common.bean.TokenInfo;
import cn.solnetro.base.login.guide.GuideFragment;
import cn.solnetro.branch.R;
import cn.solnetro.branch.login.activity.LoginActivity;
import cn.solnetro.branch.main.activity.NewMainActivity;
import stubs.server.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static cn.solnetro.branch.MainLooperWaits.waitFor;

@RunWith(RobolectricTestRunner.class)
public class CommonSplashActivityTest {

    @Before
    public void setUp() {
        StubServer.start().reset();
        TokenInfo.clear();
    }

    @Test
    public void firstOpenShowsTheGuideWhoseButtonOpensSignIn() throws Exception {
        final CommonSplashActivity splash = Robolectric.buildActivity(CommonSplashActivity.class).setup().get();
        waitFor(() -> guideOf(splash) != null);
        guideOf(splash).getView().findViewById(R.id.ll_indicator).performClick();
        assertEquals(LoginActivity.class.getName(), nextStarted(splash).getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void secondLaunchGoesStraightToSignIn() throws Exception {
        final CommonSplashActivity first = Robolectric.buildActivity(CommonSplashActivity.class).setup().get();
        waitFor(() -> guideOf(first) != null);
        CommonSplashActivity second = Robolectric.buildActivity(CommonSplashActivity.class).setup().get();
        assertEquals(LoginActivity.class.getName(), nextStarted(second).getComponent().getClassName());
    }

    @Test
    public void storedTokenGoesToTheHomeScreen() throws Exception {
        TokenInfo.setToken("token-1");
        CommonSplashActivity splash = Robolectric.buildActivity(CommonSplashActivity.class).setup().get();
        assertEquals(NewMainActivity.class.getName(), nextStarted(splash).getComponent().getClassName());
    }

    @Test
    public void forcedUpdateShowsTheDialogAndCancelClosesTheApp() throws Exception {
        post("/api/open/app-version/publish.htm",
                "{\"system\":\"ANDROID\",\"force\":true,\"content\":\"2.0\",\"packageUrl\":\"http://127.0.0.1/app.apk\"}");
        final CommonSplashActivity splash = Robolectric.buildActivity(CommonSplashActivity.class).setup().get();
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.tv_cancel).performClick();
        assertTrue(splash.isFinishing());
    }

    private static Fragment guideOf(CommonSplashActivity splash) {
        Fragment f = splash.getSupportFragmentManager().findFragmentById(R.id.activity_splash);
        return f instanceof GuideFragment && f.getView() != null ? f : null;
    }

    /** The next screen started, past the permission requests that onCreate starts before the version check ends. */
    private static Intent nextStarted(final Activity activity) throws Exception {
        final Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null && next[0].getComponent() != null);
        return next[0];
    }

    private static void post(String path, String json) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(StubServer.ADDRESS + path).openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/json");
        try (OutputStream out = c.getOutputStream()) {
            out.write(json.getBytes(StandardCharsets.UTF_8));
        }
        assertEquals(200, c.getResponseCode());
    }
}
