package cn.callalin.android.sdk.advert.ad;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;

import com.alibaba.fastjson.JSONObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.TimeUnit;

import cn.callalin.android.core.config.AppConfig;
import cn.callalin.android.sdk.advert.egglog.DebugLogStore;
import cn.callalin.android.sdk.advert.webview.AdWebActivity;
import stubs.server.StubServer;
import stubs.server.routes.SdkRoutes;

import static cn.callalin.android.sdk.advert.ad.SdkTestSupport.item;
import static cn.callalin.android.sdk.advert.ad.SdkTestSupport.putAd;
import static cn.callalin.android.sdk.advert.ad.SdkTestSupport.putImage;
import static cn.solnetro.branch.MainLooperWaits.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The banner slot of the home screens (space 226, loaded into an AdView as HomeFragment does):
 * shown, rotated, clicked through to its page; the egg panel on a long press; and the cache
 * expiry rule.
 */
@RunWith(RobolectricTestRunner.class)
public class AdBannerTest {

    /** A screen of the app (its base records the current activity). */
    public static class Screen extends cn.callalin.android.core.config.BaseStatusBarActivity {
    }

    private StubServer server;

    @Before
    public void setUp() {
        server = StubServer.start();
        server.reset();
    }

    private AdView showBanner(Activity activity, int spaceId) throws Exception {
        return showBanner(activity, spaceId,
                item(1, putImage("a.png", 64, 32), SdkTestSupport.HOST + "/landing/1", "/api/open/v3/advert-sdk/track.htm"),
                item(2, putImage("b.png", 64, 32), SdkTestSupport.HOST + "/landing/2", "/api/open/v3/advert-sdk/track.htm"));
    }

    private AdView showBanner(Activity activity, int spaceId, JSONObject... items) throws Exception {
        putAd(spaceId, 600, 300, false, items);
        FrameLayout bannerContainer = new FrameLayout(activity);
        activity.setContentView(bannerContainer);
        final AdView adView = new AdView(AppConfig.getApplication());
        bannerContainer.addView(adView);
        AdManager.getInstance().loadAd(adView, new AdOptions.Builder(spaceId).build(), null);
        waitFor(() -> adView.getShownItems().size() == items.length);
        return adView;
    }

    /** A text item with only a title and no content is shown, its text line hidden. */
    @Test
    public void textItemWithoutContentIsShown() throws Exception {
        Activity activity = Robolectric.buildActivity(Screen.class).setup().get();
        JSONObject item = item(3, null, null, "/api/open/v3/advert-sdk/track.htm");
        item.put("type", "text");
        item.remove("content");
        AdItemView shown = (AdItemView) showBanner(activity, 228, item).getShownItemView();
        assertEquals(View.GONE, shown.findViewById(cn.callalin.android.advert_sdk.R.id.contentView).getVisibility());
    }

    @Test
    public void bannerIsShownRotatedAndOpensItsTarget() throws Exception {
        Activity activity = Robolectric.buildActivity(Screen.class).setup().get();
        AdView adView = showBanner(activity, 226);
        assertEquals(0, adView.getCurrentIndex());

        // each item stays showDuration (3 s), then the next one comes; after the last the first again
        shadowOf(Looper.getMainLooper()).idleFor(3, TimeUnit.SECONDS);
        assertEquals(1, adView.getCurrentIndex());
        shadowOf(Looper.getMainLooper()).idleFor(3, TimeUnit.SECONDS);
        assertEquals(0, adView.getCurrentIndex());

        AdItemView shown = (AdItemView) adView.getShownItemView();
        shown.performClick();
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull(next);
        assertEquals(AdWebActivity.class.getName(), next.getComponent().getClassName());
        waitFor(() -> SdkRoutes.state(server).tracks.stream().anyMatch(t -> "click".equals(t.getString("action"))));
    }

    @Test
    public void longPressOpensTheEggPanelOnceDebugIsOn() throws Exception {
        Activity activity = Robolectric.buildActivity(Screen.class).setup().get();
        AdView adView = showBanner(activity, 227);
        AdItemView shown = (AdItemView) adView.getShownItemView();
        // the panel opens in debug builds, or once the debug flag is stored
        DebugLogStore.getInstance().setDebugEnabled(true);
        assertTrue(shown.performLongClick());
        android.app.Dialog panel = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        assertNotNull(panel);
        // "看日志" opens the log dialog with what the SDK logged while loading
        panel.findViewById(cn.callalin.android.advert_sdk.R.id.log_show).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(activity.getFragmentManager().findFragmentByTag("logDialog"));
    }

    @Test
    public void cachedAdIsUsedUntilItExpires() throws Exception {
        putAd(300, 1, 600, false, item(5, putImage("c.png", 10, 10), "http://x.example/", "/api/open/v3/advert-sdk/track.htm"));
        AdOptions options = new AdOptions.Builder(300).build();
        assertEquals(1, AdManager.getInstance().loadAdSync(options).getAd().getList().size());
        assertEquals(1, AdManager.getInstance().loadAdSync(options).getAd().getList().size());
        assertEquals(Integer.valueOf(1), SdkRoutes.state(server).adFetches.get(300));
        Thread.sleep(1100);
        assertNotNull(AdManager.getInstance().loadAdSync(options).getAd());
        assertEquals(Integer.valueOf(2), SdkRoutes.state(server).adFetches.get(300));
    }
}
