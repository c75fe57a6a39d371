package cn.callalin.android.account;

import android.content.Intent;
import android.support.annotation.NonNull;
import android.view.ViewGroup;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import cn.callalin.android.account.activity.LoginActivity;
import cn.callalin.android.account.callback.AuthUserListener;
import cn.callalin.android.account.data.AuthUser;
import cn.callalin.android.core.activity.refactorwebview.HTML5Activity;
import cn.callalin.android.core.activity.refactorwebview.HtmlExtra;
import cn.callalin.android.core.activity.refactorwebview.webview.CallalinWebView;
import cn.callalin.android.framework.core.R;
import stubs.server.StubServer;

import static cn.callalin.android.account.AccountTestSupport.createAccount;
import static cn.callalin.android.account.AccountTestSupport.idle;
import static cn.callalin.android.account.AccountTestSupport.type;
import static cn.solnetro.branch.MainLooperWaits.waitFor;
import static cn.callalin.android.account.AccountTestSupport.waitForStarted;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The H5 account bridge: a web page asks for the user (user/get), signs in through the sign-in
 * screen and gets the user back (user/login), and signs out (user/logout); listeners hear it.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountWebBridgeTest {

    private static final String PHONE = "13800138000";
    private StubServer server;
    private CallalinWebView webView;

    @Before
    public void setUp() {
        server = StubServer.start();
        server.reset();
        AccountManager.getInstance().logout();
    }

    @Test
    public void pageReadsSignsInThroughTheLoginScreenAndSignsOut() throws Exception {
        createAccount(server, PHONE, "secret1");
        final List<String> heard = new ArrayList<>();
        AuthUserListener listener = new AuthUserListener() {
            @Override
            public void onLoginSuccess(@NonNull AuthUser user) {
                heard.add("login " + user.getPhone());
            }

            @Override
            public void onRegisterSuccess(@NonNull AuthUser user) {
            }

            @Override
            public void onBindSuccess(@NonNull AuthUser user) {
            }

            @Override
            public void onLogoutSuccess(@NonNull AuthUser user) {
                heard.add("logout " + user.getPhone());
            }

            @Override
            public void onFinish() {
            }
        };
        AccountManager.getInstance().addListener(listener);

        HTML5Activity.start(RuntimeEnvironment.getApplication(),
                new HtmlExtra.Builder().originUrl("http://help.sampleapps.example/guide.html").title("帮助").build());
        HTML5Activity page = Robolectric.buildActivity(HTML5Activity.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup().get();
        idle();
        webView = (CallalinWebView) ((ViewGroup) page.findViewById(R.id.web_view_container)).getChildAt(0);

        callFromPage("mc-web://user/get", "cb1");
        assertFalse(answer("cb1").getBooleanValue("success"));

        callFromPage("mc-web://user/login?from=h5", "cb2");
        ShadowActivity.IntentForResult loginStart = waitForStarted(page);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, loginStart.intent).setup().get();
        type(login, R.id.username, PHONE);
        type(login, R.id.password, "secret1");
        login.findViewById(R.id.btn_ok).performClick();
        JSONObject signedIn = answer("cb2");
        assertTrue(signedIn.getBooleanValue("success"));
        assertEquals(PHONE, signedIn.getJSONObject("data").getString("phone"));
        assertTrue(login.isFinishing());

        callFromPage("mc-web://user/logout", "cb3");
        waitFor(() -> heard.contains("logout " + PHONE));
        assertFalse(AccountManager.getInstance().isLoggedIn());
        assertEquals("login " + PHONE, heard.get(0));
    }

    private void callFromPage(String url, String callback) throws Exception {
        Object bridge = shadowOf(webView).getJavascriptInterface("mcAndroidWebview1");
        Method call = bridge.getClass().getMethod("getCallalinWebViewData", String.class, String.class);
        call.setAccessible(true);
        call.invoke(bridge, url, callback);
    }

    /** The data the page gets back for this callback, parsed. */
    private JSONObject answer(String callback) throws Exception {
        Object reader = shadowOf(webView).getJavascriptInterface("mcAndroidWebview2");
        Method read = reader.getClass().getMethod("getCallalinWebViewCallbackData");
        read.setAccessible(true);
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            idle();
            String pending = (String) read.invoke(reader);
            if (pending != null) {
                JSONObject answer = JSON.parseObject(pending);
                if (callback.equals(answer.getString("callback"))) {
                    return JSON.parseObject(answer.getString("data"));
                }
            } else {
                Thread.sleep(20);
            }
        }
        throw new AssertionError("no answer for " + callback);
    }
}
