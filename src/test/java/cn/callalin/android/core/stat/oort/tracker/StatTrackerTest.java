package cn.callalin.android.core.stat.oort.tracker;

import com.alibaba.fastjson.JSONObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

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

        new LogUploader("cn.solnetro.branch").uploadPendingLogs();

        List<JSONObject> logs = CoreRoutes.state(server).logs;
        boolean found = false;
        for (JSONObject log : logs) {
            found |= "订单".equals(log.getString("group")) && "抢单".equals(log.getString("event"));
        }
        assertTrue(found);
        assertFalse(OortLogDb.getInstance().hasLogs());
        assertTrue(server.log.contains("/api/open/receiver/send.htm"));
    }
}
