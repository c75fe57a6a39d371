package cn.callalin.android.core.activity.refactorwebview;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.JsPromptResult;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import cn.callalin.android.core.activity.ActivityRouter;
import cn.callalin.android.core.activity.refactorwebview.webview.CallalinWebView;
import cn.callalin.android.core.activity.share.ShareDialog;
import cn.callalin.android.core.activity.tracker.OverrideTracker;
import cn.callalin.android.core.api.verify.ErrorAction;
import cn.callalin.android.core.api.verify.GeetestVerifyActivity;
import cn.callalin.android.core.api.verify.VerifyCallback;
import cn.callalin.android.core.api.verify.VerifyHandler;
import cn.callalin.android.core.api.verify.geetest.GeetestDialog;
import cn.callalin.android.core.http.HttpClientWrapper;
import cn.callalin.android.core.utils.IoUtils;
import cn.callalin.android.framework.core.R;
import stubs.server.StubServer;
import stubs.server.routes.BaseRoutes;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static cn.solnetro.branch.MainLooperWaits.waitFor;
import static cn.solnetro.branch.MainLooperWaits.waitForValue;

/**
 * The in-app web page (HTML5Activity + HtmlWebViewFragment), its JS bridge and mc-web commands, tel:
 * links, the menu share sheet, saving a page's image and the click tracking of web navigation.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE) // images are decoded by Android's own code, as on a device
public class HTML5ActivityTest {

    private ActivityController<HTML5Activity> controller;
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
        show(intent);
    }

    private void show(Intent intent) {
        controller = Robolectric.buildActivity(HTML5Activity.class, intent).setup();
        activity = controller.get();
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

        // The same name under another top-level domain is not an own host: it gets no parameters.
        open("http://help.sampleapps.org/guide.html", "帮助");
        assertEquals("http://help.sampleapps.org/guide.html", shadowOf(webView).getLastLoadedUrl());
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
        AlertDialog confirm = waitForValue(new Callable<AlertDialog>() {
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
    public void copyAndGetcacheWithoutQueryAnswerThePage() throws Exception {
        open("http://help.sampleapps.example/guide.html", "帮助");
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setPrimaryClip(ClipData.newPlainText(null, "A12345"));

        // Without a query /system/copy reads the clipboard back, and /system/getcache still answers.
        callFromPage("http://core.bridge.vendor.example/system/copy", "cb6");
        String copied = waitForCallback();
        assertTrue(copied, copied.contains("\"callback\":\"cb6\"") && copied.contains("A12345"));
        callFromPage("http://core.bridge.vendor.example/system/getcache", "cb7");
        String read = waitForCallback();
        assertTrue(read, read.contains("\"callback\":\"cb7\"") && read.contains("success"));

        // A command with no host part is not one the page can run, and gets an empty answer.
        Object bridge = shadowOf(webView).getJavascriptInterface("mcAndroidWebview1");
        Method call = bridge.getClass().getMethod("getCallalinWebViewData", String.class);
        call.setAccessible(true);
        assertEquals("", call.invoke(bridge, "mc-web:close"));
    }

    @Test
    public void pagePromptGetsTheTypedText() {
        open("http://help.sampleapps.example/guide.html", "帮助");
        final List<String> answers = new ArrayList<>();
        JsPromptResult result = new JsPromptResult(r -> answers.add(((JsPromptResult) r).getStringResult()));
        assertTrue(shadowOf(webView).getWebChromeClient().onJsPrompt(webView, "http://help.sampleapps.example/guide.html", "车牌", "京A", result));

        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(prompt).getView()).setText("京A12345");
        prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(Collections.singletonList("京A12345"), answers);
    }

    @Test
    public void httpCommandAnswersAFailureForABodyThatIsNoJson() throws Exception {
        HttpClientWrapper.getDefault().execute(new Request.Builder()
                .url(StubServer.ADDRESS + "/api/open/sdk/file-put.htm?name=note.txt")
                .post(RequestBody.create(MediaType.parse("text/plain"), "hello")));
        open("http://help.sampleapps.example/guide.html", "帮助");

        callFromPage("mc-web://http/get?url="
                + Uri.encode(StubServer.ADDRESS + "/api/open/sdk/file.htm?name=note.txt"), "cb9");
        String answer = waitForCallback();
        assertTrue(answer, answer.contains("\"callback\":\"cb9\""));
        assertFalse(answer, JSON.parseObject(JSON.parseObject(answer).getString("data")).getBooleanValue("success"));
    }

    @Test
    public void captchaRouteFromThePageEndsUnverifiedWhenTheWidgetCannotLoad() throws Exception {
        open("http://help.sampleapps.example/guide.html", "帮助");
        final List<Boolean> results = new ArrayList<>();
        ((VerifyHandler) ActivityRouter.findHandler(ErrorAction.VERIFY_GEETEST.url)).setCallback(new VerifyCallback() {
            @Override
            public void onResult(boolean success) {
                results.add(success);
            }
        });

        callFromPage("http://core.bridge.vendor.example/web/open?url=" + Uri.encode(ErrorAction.VERIFY_GEETEST.url), "cb8");
        Intent started = waitForValue(new Callable<Intent>() {
            @Override
            public Intent call() {
                return nextStartedAnywhere();
            }
        });
        assertEquals(GeetestVerifyActivity.class.getName(), started.getComponent().getClassName());
        ActivityController<GeetestVerifyActivity> captcha = Robolectric.buildActivity(GeetestVerifyActivity.class, started).setup();
        // The challenge comes from the server, the captcha dialog shows, and its widget has no WebView engine here.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return captcha.get().isFinishing();
            }
        });
        assertTrue(ShadowDialog.getLatestDialog() instanceof GeetestDialog);
        assertEquals("加载验证码失败", ShadowToast.getTextOfLatestToast());
        captcha.destroy();
        assertEquals(Collections.singletonList(false), results);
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
        waitForValue(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                synchronized (StubServer.start().log) {
                    return StubServer.start().log.contains("/api/open/new-share/get-share.htm") ? Boolean.TRUE : null;
                }
            }
        });
    }

    @Test
    public void pageImageIsSavedFromTheServer() throws Exception {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xff22aa44);
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
        HttpClientWrapper.getDefault().execute(new Request.Builder()
                .url(StubServer.ADDRESS + "/api/open/sdk/file-put.htm?name=logo.png")
                .post(RequestBody.create(MediaType.parse("image/png"), png.toByteArray())));
        open("http://help.sampleapps.example/guide.html", "帮助");

        callFromPage("http://core.bridge.vendor.example/native/saveImage?data="
                + Uri.encode(StubServer.ADDRESS + "/api/open/sdk/file.htm?name=logo.png"), "cb5");
        String answer = waitForCallback();
        assertTrue(answer, JSON.parseObject(JSON.parseObject(answer).getString("data")).getBooleanValue("data"));
        // The picture is kept in the app's folder on external storage, as the server sent it.
        File[] saved = new File(Environment.getExternalStorageDirectory(), "mucangweizhang").listFiles();
        assertEquals(1, saved.length);
        assertTrue(saved[0].getName().endsWith(".png"));
        assertArrayEquals(png.toByteArray(), IoUtils.readFileBytes(saved[0]));
    }

    @Test
    public void pageUploadsTwoImagesAndGetsTheirUrls() throws Exception {
        open("http://help.sampleapps.example/guide.html", "帮助");
        for (int i = 0; i < 2; i++) {
            File photo = new File(activity.getCacheDir(), "photo" + i + ".png");
            Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
            bitmap.eraseColor(i == 0 ? 0xff2255cc : 0xffcc5522);
            try (FileOutputStream out = new FileOutputStream(photo)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            callFromPage("http://core.bridge.vendor.example/native/uploadImage?data=" + Uri.encode(photo.getPath()), "up" + i);
            String answer = waitForCallback();
            JSONObject result = JSON.parseObject(JSON.parseObject(answer).getString("data"));
            assertTrue(answer, result.getBooleanValue("success"));
            assertNotNull(BaseRoutes.image(StubServer.start(), result.getString("data")));
        }
    }

    @Test
    public void navigationOfATrackedPageIsReportedWithPageTimes() throws Exception {
        post("/api/open/v3/stat/url-list/set.htm", "rules", "http://shop\\.sampleapps\\.example/.*");
        final String list = "http://shop.sampleapps.example/list.html";
        String item = "http://shop.sampleapps.example/item.html?id=7";

        // A caller opens the shop with its entry (i) and referrer (r).
        HTML5Activity.start(RuntimeEnvironment.getApplication(), new HtmlExtra.Builder().originUrl(list).title("商城")
                .pageParam("home_banner").pageExtra("http://help.sampleapps.example/guide.html").build());
        show(nextStartedAnywhere());
        WebViewClient client = shadowOf(webView).getWebViewClient();
        waitForValue(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return OverrideTracker.getInstance().matchesAnyRule(list) ? Boolean.TRUE : null;
            }
        });
        client.onPageStarted(webView, list, null);
        client.onPageFinished(webView, list);
        client.onPageStarted(webView, item, null);
        client.onPageFinished(webView, item);
        controller.pause().stop().destroy();

        JSONObject stats = waitForValue(new Callable<JSONObject>() {
            @Override
            public JSONObject call() throws Exception {
                JSONObject data = post("/api/open/v3/stat/clicks.htm").getJSONObject("data");
                return data.getJSONArray("clicks").size() == 2 && data.getIntValue("timingBatches") == 1 ? data : null;
            }
        });
        // Each click goes up on its own background task, so they may arrive in either order.
        JSONObject second = stats.getJSONArray("clicks").getJSONObject(0);
        if (!item.equals(second.getString("url"))) {
            second = stats.getJSONArray("clicks").getJSONObject(1);
        }
        assertEquals(item, second.getString("url"));
        assertEquals(list, second.getString("fromUrl"));
        assertEquals("home_banner", second.getString("i"));
        assertEquals("http://help.sampleapps.example/guide.html", second.getString("r"));
    }

    private static JSONObject post(String path, String... params) throws Exception {
        FormEncodingBuilder form = new FormEncodingBuilder().add("_", "");
        for (int i = 0; i < params.length; i += 2) {
            form.add(params[i], params[i + 1]);
        }
        return JSON.parseObject(HttpClientWrapper.getDefault().execute(new Request.Builder()
                .url(StubServer.ADDRESS + path).post(form.build())));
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
        return waitForValue(new Callable<String>() {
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
}
