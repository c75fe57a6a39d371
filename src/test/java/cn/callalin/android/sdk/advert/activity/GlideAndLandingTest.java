package cn.callalin.android.sdk.advert.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.webkit.WebView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.TimeUnit;

import cn.callalin.android.advert_sdk.R;
import cn.callalin.android.core.activity.refactorwebview.HtmlExtra;
import cn.callalin.android.sdk.advert.ad.AdManager;
import cn.callalin.android.sdk.advert.ad.AdOptions;
import cn.callalin.android.sdk.advert.ad.SdkTestSupport;
import cn.callalin.android.sdk.advert.bean.Ad;
import cn.callalin.android.sdk.advert.webview.AdWebActivity;
import cn.callalin.android.sdk.advert.webview.AdWebFragment;
import cn.callalin.android.sdk.advert.webview.AdWebParams;
import stubs.server.StubServer;
import stubs.server.routes.SdkRoutes;

import static cn.callalin.android.sdk.advert.ad.SdkTestSupport.item;
import static cn.callalin.android.sdk.advert.ad.SdkTestSupport.putAd;
import static cn.callalin.android.sdk.advert.ad.SdkTestSupport.putImage;
import static cn.solnetro.branch.MainLooperWaits.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The full-screen drop ad records its view and closes by the back key; the ad landing page
 * reports its page statistics.
 */
@RunWith(RobolectricTestRunner.class)
public class GlideAndLandingTest {

    private StubServer server;

    @Before
    public void setUp() {
        server = StubServer.start();
        server.reset();
    }

    @Test
    public void dropAdIsShownTrackedAndClosed() throws Exception {
        putAd(500, 600, 300, false, item(9, putImage("g.png", 40, 60), "http://x.example/", "/api/open/v3/advert-sdk/track.htm"));
        Ad ad = AdManager.getInstance().loadAdSync(new AdOptions.Builder(500).build()).getAd();
        Activity home = Robolectric.buildActivity(Activity.class).setup().get();

        assertTrue(GlideActivity.show(home, ad));
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        GlideActivity glide = Robolectric.buildActivity(GlideActivity.class, intent).setup().get();
        waitFor(() -> SdkRoutes.state(server).tracks.stream().anyMatch(t -> "view".equals(t.getString("action"))));

        glide.onKeyUp(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
        assertTrue(glide.isFinishing());
    }

    private static WebView findWebView(android.view.View view) {
        if (view instanceof WebView) {
            return (WebView) view;
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                WebView found = findWebView(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void landingPageReportsItsStatistics() throws Exception {
        AdWebParams params = new AdWebParams();
        params.setAdOption(new AdOptions.Builder(226).build());
        params.setSpaceId(226);
        params.setAdvertId(3);
        params.setHtmlExtra(new HtmlExtra.Builder().originUrl("http://landing.example/page").build());
        AdWebActivity.launch(params);
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        AdWebActivity page = Robolectric.buildActivity(AdWebActivity.class, intent).setup().get();
        AdWebFragment fragment = (AdWebFragment) page.getSupportFragmentManager().findFragmentById(R.id.fragmentContainer);

        // what the WebView reports while it loads the page
        WebView webView = findWebView(fragment.getView());
        fragment.onPageStarted(webView, "http://landing.example/page", null);
        fragment.onPageFinished(webView, "http://landing.example/page");
        waitFor(() -> SdkRoutes.state(server).webStats.size() == 2);
        java.util.Set<String> types = new java.util.HashSet<>();
        for (com.alibaba.fastjson.JSONObject stat : SdkRoutes.state(server).webStats) {
            types.add(stat.getString("type"));
            assertEquals("226", stat.getString("spaceId"));
        }
        assertEquals(new java.util.HashSet<>(java.util.Arrays.asList("firstClick", "loadSuc")), types);
    }
}
