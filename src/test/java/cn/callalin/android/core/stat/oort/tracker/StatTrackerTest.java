package cn.callalin.android.core.stat.oort.tracker;

import com.alibaba.fastjson.JSONObject;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.Request;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

import cn.callalin.android.core.config.RemoteConfig;
import cn.callalin.android.core.http.HttpClientWrapper;
import cn.callalin.android.core.stat.oort.db.OortLogDb;
import cn.callalin.android.core.stat.oort.uploader.LogUploader;
import cn.callalin.android.core.utils.StatUtils;
import stubs.server.StubServer;
import stubs.server.routes.CoreRoutes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * An event goes into the Oort log store and is uploaded (gzipped) to the collector, then removed;
 * an event of a remain group named in the remote config also logs the group's day.
 */
@RunWith(RobolectricTestRunner.class)
public class StatTrackerTest {

    private StubServer server;

    @Before
    public void setUp() {
        server = StubServer.start();
        server.reset();
    }

    @Test
    public void loggedEventReachesTheCollector() throws Exception {
        // The remote config names a remain group holding this event; the app reads it from the server.
        String remain = "[{\"gName\":\"grab\",\"rDays\":7,\"eList\":[{\"eId\":\"订单\",\"eName\":\"抢单\"}]}]";
        HttpClientWrapper.getDefault().execute(new Request.Builder()
                .url(StubServer.ADDRESS + "/api/open/v4/config/set.htm")
                .post(new FormEncodingBuilder().add("key", "remain_config").add("value", remain).build()));
        long until = System.currentTimeMillis() + 10000;
        while (RemoteConfig.getInstance().getRemainConfig() == null && System.currentTimeMillis() < until) {
            Thread.sleep(50);
        }
        assertEquals(remain, RemoteConfig.getInstance().getRemainConfig());

        StatUtils.logEvent("订单", "抢单");
        until = System.currentTimeMillis() + 10000;
        while (!OortLogDb.getInstance().hasLogs() && System.currentTimeMillis() < until) {
            Thread.sleep(50);
        }
        assertTrue(OortLogDb.getInstance().hasLogs());

        // The event is stored by a background task, maybe after another log: upload until it has gone up.
        boolean found = false;
        boolean remainDay = false;
        until = System.currentTimeMillis() + 10000;
        while (!(found && remainDay) && System.currentTimeMillis() < until) {
            new LogUploader("cn.solnetro.branch").uploadPendingLogs();
            for (JSONObject log : new ArrayList<>(CoreRoutes.state(server).logs)) {
                found |= "订单".equals(log.getString("group")) && "抢单".equals(log.getString("event"));
                remainDay |= "remain".equals(log.getString("group")) && "grab_0".equals(log.getString("event"));
            }
            if (!(found && remainDay)) {
                Thread.sleep(50);
            }
        }
        assertTrue(found);
        assertTrue(remainDay);
        assertFalse(OortLogDb.getInstance().hasLogs());
        assertTrue(server.log.contains("/api/open/receiver/send.htm"));
    }
}
