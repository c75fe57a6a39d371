package cn.solnetro.branch.rush;

import android.app.AlarmManager;
import android.content.Context;
import android.os.SystemClock;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;

import cn.solnetro.branch.global.SolneTroApplication;

import static cn.solnetro.branch.MainLooperWaits.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * Positions while listening: the first fix goes to the server at once and the alarm comes back
 * every second until it is answered, then every five seconds; not listening sends nothing.
 */
@RunWith(RobolectricTestRunner.class)
public class UploadLoactionServiceTest {

    private RushSession session;
    private ShadowAlarmManager alarms;

    @Before
    public void setUp() {
        session = RushSession.signIn();
        Context app = RuntimeEnvironment.getApplication();
        RushSession.phoneAt(39.98, 116.30);
        alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
    }

    @After
    public void tearDown() {
        SolneTroApplication.initialized = false;
    }

    @Test
    public void firstFixIsSentAtOnceThenTheAlarmSlowsDown() throws Exception {
        SolneTroApplication.initialized = true;
        ServiceController<UploadLoactionService> service = Robolectric.buildService(UploadLoactionService.class).create();
        service.startCommand(0, 1);
        waitFor(() -> session.rush.positions.size() == 1);
        assertEquals(39.98, session.rush.positions.get(0).getDoubleValue("latitude"), 1e-6);
        long first = alarms.getNextScheduledAlarm().triggerAtTime - SystemClock.elapsedRealtime();
        assertEquals(1000, first, 50);

        waitFor(() -> {
            service.startCommand(0, 2);
            return alarms.getNextScheduledAlarm().triggerAtTime - SystemClock.elapsedRealtime() > 4000;
        });
        service.destroy();
    }

    @Test
    public void notListeningSendsNothingAndSetsNoAlarm() throws Exception {
        SolneTroApplication.initialized = false;
        Robolectric.buildService(UploadLoactionService.class).create().startCommand(0, 1);
        Thread.sleep(300);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(0, session.rush.positions.size());
        assertNull(alarms.getNextScheduledAlarm());
    }
}
