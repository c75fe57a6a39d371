package cn.callalin.android.sdk.advert.track;

import android.content.Intent;
import android.net.ConnectivityManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import cn.callalin.android.sdk.advert.ad.AdItemHandler;
import cn.callalin.android.sdk.advert.ad.AdManager;
import cn.callalin.android.sdk.advert.ad.AdOptions;
import cn.callalin.android.sdk.advert.ad.SdkTestSupport;
import cn.callalin.android.sdk.advert.bean.Ad;
import cn.callalin.android.sdk.advert.db.utils.AdvertDbUtils;
import cn.callalin.android.sdk.advert.receiver.AdvertReceiver;
import stubs.server.StubServer;
import stubs.server.routes.SdkRoutes;

import static cn.callalin.android.sdk.advert.ad.SdkTestSupport.item;
import static cn.callalin.android.sdk.advert.ad.SdkTestSupport.putAd;
import static cn.callalin.android.sdk.advert.ad.SdkTestSupport.putImage;
import static cn.solnetro.branch.MainLooperWaits.waitFor;
import static org.junit.Assert.assertEquals;

/**
 * Ad views are tracked online; while the advert service can't be reached they are kept and sent
 * in one batch when connectivity comes back (AdvertReceiver).
 */
@RunWith(RobolectricTestRunner.class)
public class TrackOfflineTest {

    private StubServer server;

    @Before
    public void setUp() {
        server = StubServer.start();
        server.reset();
    }

    @Test
    public void viewsMadeOfflineAreSentWhenTheNetworkIsBack() throws Exception {
        putAd(400, 600, 300, true, item(7, putImage("t.png", 8, 8), "http://x.example/", "/api/open/v3/advert-sdk/track.htm"));
        AdOptions options = new AdOptions.Builder(400).build();
        Ad ad = AdManager.getInstance().loadAdSync(options).getAd();

        // the advert host can't be reached: the view is kept
        System.setProperty("stub.server", "http://127.0.0.1:9");
        try {
            new AdItemHandler(0, ad, ad.getList().get(0), options).fireViewStatistic();
            waitFor(() -> AdvertDbUtils.getOfflineEntityList().size() == 1);
        } finally {
            System.setProperty("stub.server", StubServer.ADDRESS);
        }
        assertEquals(0, SdkRoutes.state(server).tracks.size());

        new AdvertReceiver().onReceive(RuntimeEnvironment.getApplication(), new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        waitFor(() -> SdkRoutes.state(server).offlineTracks.size() == 1);
        assertEquals("7", SdkRoutes.state(server).offlineTracks.get(0).getString("advertid"));
        waitFor(() -> AdvertDbUtils.getOfflineEntityList().isEmpty());
    }
}
