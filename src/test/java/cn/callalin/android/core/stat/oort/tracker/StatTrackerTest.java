package cn.callalin.android.core.stat.oort.tracker;

import com.alibaba.fastjson.JSONObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

import cn.callalin.android.core.stat.oort.db.OortLogDb;
import cn.callalin.android.core.stat.oort.uploader.LogUploader;
import cn.callalin.android.core.utils.StatUtils;
import stubs.server.StubServer;
import stubs.server.routes.CoreRoutes;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** An event goes into the Oort log store and is uploaded (gzipped) to the collector, then removed. */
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
        StatUtils.logEvent("订单", "抢单");
        long until = System.currentTimeMillis() + 10000;
        while (!OortLogDb.getInstance().hasLogs() && System.currentTimeMillis() < until) {
            Thread.sleep(50);
        }
        assertTrue(OortLogDb.getInstance().hasLogs());

        // The event is stored by a background task, maybe after another log: upload until it has gone up.
        boolean found = false;
        until = System.currentTimeMillis() + 10000;
        while (!found && System.currentTimeMillis() < until) {
            new LogUploader("cn.solnetro.branch").uploadPendingLogs();
            for (JSONObject log : new ArrayList<>(CoreRoutes.state(server).logs)) {
                found |= "订单".equals(log.getString("group")) && "抢单".equals(log.getString("event"));
            }
            if (!found) {
                Thread.sleep(50);
            }
        }
        assertTrue(found);
        assertFalse(OortLogDb.getInstance().hasLogs());
        assertTrue(server.log.contains("/api/open/receiver/send.htm"));
    }
}
