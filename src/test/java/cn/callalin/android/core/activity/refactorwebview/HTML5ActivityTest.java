package cn.callalin.android.core.activity.refactorwebview;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Method;
import java.util.concurrent.Callable;

import cn.callalin.android.core.activity.refactorwebview.webview.CallalinWebView;
import cn.callalin.android.core.activity.share.ShareDialog;
import cn.callalin.android.framework.core.R;
import cn.solnetro.base.config.AppConfig;
import stubs.server.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The in-app web page (HTML5Activity + HtmlWebViewFragment), its JS bridge and mc-web commands, tel:
 * links and the menu share sheet.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = AppConfig.class)
public class HTML5ActivityTest {

    private HTML5Activity activity;
    private CallalinWebView webView;

    @Before
    public void setUp() {
        StubServer.start().reset();
    }

    /** Toasts that background answers post late run while this test's app is still alive. */
    @After
    public void settle() throws Exception {
        long end = System.currentTimeMillis() + 1500;
        while (System.currentTimeMillis() < end) {
            idle();
            Thread.sleep(50);
        }
    }

    private void open(String url, String title) {
        Context app = RuntimeEnvironment.getApplication();
        HTML5Activity.start(app, new HtmlExtra.Builder().originUrl(url).title(title).build());
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(HTML5Activity.class.getName(), intent.getComponent().getClassName());
        activity = Robolectric.buildActivity(HTML5Activity.class, intent).setup().get();
        idle();
        ViewGroup container = (ViewGroup) activity.findViewById(R.id.web_view_container);
        webView = (CallalinWebView) container.getChildAt(0);
    }

    @Test
    public void internalPageOpensWithTitleAndDefaultParams() {
        open("http://help.sampleapps.example/guide.html", "帮助");

        String loaded = shadowOf(webView).getLastLoadedUrl();
        assertTrue(loaded, loaded.startsWith("http://help.sampleapps.example/guide.html?"));
        assertEquals("android", Uri.parse(loaded).getQueryParameter("_platform"));
        assertEquals("帮助", ((TextView) activity.findViewById(R.id.top_title)).getText().toString());
    }

    @Test
    public void bridgeAndMcWebCommandsAnswerThePageWithJson() throws Exception {
        open("http://help.sampleapps.example/guide.html", "帮助");

        // The page asks through window.mcAndroidWebview1 and reads answers from mcAndroidWebview2.
        callFromPage("http://core.bridge.vendor.example/system/setcache?key=plate&value=A123", "cb1");
        String saved = waitForCallback();
        assertTrue(saved, saved.contains("\"callback\":\"cb1\"") && saved.contains("success"));

        callFromPage("http://core.bridge.vendor.example/system/getcache?key=plate", "cb2");
        String read = waitForCallback();
        assertTrue(read, read.contains("\"callback\":\"cb2\"") && read.contains("A123"));

        callFromPage("mc-web://system/confirm?message=" + Uri.encode("删除吗") + "&action=" + Uri.encode("删除"), "cb3");
        AlertDialog confirm = waitFor(new Callable<AlertDialog>() {
            @Override
            public AlertDialog call() {
                return ShadowAlertDialog.getLatestAlertDialog();
            }
        });
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        String answer = waitForCallback();
        assertTrue(answer, answer.contains("\"callback\":\"cb3\"") && answer.contains("true"));
    }

    @Test
    public void telLinkAndSystemCallDialAfterConfirming() throws Exception {
        open("http://help.sampleapps.example/guide.html", "帮助");

        // A tel: link (clicked in the page) asks first and dials only on confirm.
        assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "tel:010-8888"));
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(ask);
        assertTrue(shadowOf(ask).getMessage().toString().contains("0108888"));
        assertEquals(null, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        Intent dial = nextStartedAnywhere();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:0108888", dial.getData().toString());

        // /system/call with a title lists the numbers; choosing one dials it.
        String phones = Uri.encode("{\"客服\":\"400-100-200\"}");
        assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView,
                "mc-web://system/call?title=" + Uri.encode("联系我们") + "&phone=" + phones));
        idle();
        AlertDialog chooser = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("客服:400-100-200", chooser.getListView().getAdapter().getItem(0).toString());
        shadowOf(chooser).clickOnItem(0);
        idle();
        assertEquals("tel:400100200", nextStartedAnywhere().getData().toString());
    }

    @Test
    public void menuOpensShareSheetThatCopiesAndSharesThroughShareManager() throws Exception {
        open("http://help.sampleapps.example/guide.html", "帮助");

        activity.findViewById(R.id.btn_browser_option).performClick();
        idle();
        Dialog sheet = ShadowDialog.getLatestDialog();
        assertTrue(sheet instanceof ShareDialog);

        sheet.findViewById(R.id.btn_copy).performClick();
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(webView.getUrl(), clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertFalse(sheet.isShowing());

        activity.findViewById(R.id.btn_browser_option).performClick();
        idle();
        Dialog second = ShadowDialog.getLatestDialog();
        ViewGroup channels = (ViewGroup) ((ViewGroup) second.findViewById(R.id.lv_share_channel)).getChildAt(0);
        channels.getChildAt(0).performClick();
        assertFalse(second.isShowing());
        // The share module's ShareManager fetches the share content from the share server.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                synchronized (StubServer.start().log) {
                    return StubServer.start().log.contains("/api/open/new-share/get-share.htm") ? Boolean.TRUE : null;
                }
            }
        });
    }

    private void callFromPage(String url, String callback) throws Exception {
        Object bridge = shadowOf(webView).getJavascriptInterface("mcAndroidWebview1");
        Method call = bridge.getClass().getMethod("getCallalinWebViewData", String.class, String.class);
        call.setAccessible(true);
        call.invoke(bridge, url, callback);
    }

    private String waitForCallback() throws Exception {
        final Object reader = shadowOf(webView).getJavascriptInterface("mcAndroidWebview2");
        final Method read = reader.getClass().getMethod("getCallalinWebViewCallbackData");
        read.setAccessible(true);
        return waitFor(new Callable<String>() {
            @Override
            public String call() throws Exception {
                return (String) read.invoke(reader);
            }
        });
    }

    private static Intent nextStartedAnywhere() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static <T> T waitFor(Callable<T> check) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            idle();
            T value = check.call();
            if (value != null) {
                return value;
            }
            Thread.sleep(20);
        }
        throw new AssertionError("timed out");
    }
}
