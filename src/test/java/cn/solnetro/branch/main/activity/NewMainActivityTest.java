package cn.solnetro.branch.main.activity;

import android.app.Activity;
import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowApplication;

import java.time.Duration;
import java.util.List;

import cn.callalin.android.core.utils.PreferenceUtils;
import cn.callalin.android.selectcity.SelectCityStartupActivity;
import cn.solnetro.branch.R;
import cn.solnetro.branch.main.SignedInBroker;
import cn.solnetro.branch.main.home.MainServiceFragment;
import cn.solnetro.branch.main.home.RushOrderFragment;
import cn.solnetro.branch.rush.RushSession;
import cn.solnetro.branch.rush.UploadLoactionService;
import cn.solnetro.branch.rush.activity.RoutePlanActivity;
import stubs.server.routes.RushRoutes;

import static cn.solnetro.branch.MainLooperWaits.waitFor;
import static cn.solnetro.branch.MainLooperWaits.waitForValue;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class NewMainActivityTest {

    @Test
    public void homeHostsDiagnosisAndServiceTabsAndOpensCentreAndMessages() throws Exception {
        SignedInBroker.signedIn(true);
        NewMainActivity home = Robolectric.buildActivity(NewMainActivity.class).setup().get();
        waitFor(() -> find(home, RushOrderFragment.class) != null && find(home, MainServiceFragment.class) != null);

        home.findViewById(R.id.mine_center).performClick();
        assertEquals(MineCenterActivity.class.getName(), nextStarted(home).getComponent().getClassName());
        home.findViewById(R.id.message).performClick();
        assertEquals(MessageActivity.class.getName(), nextStarted(home).getComponent().getClassName());
    }

    /**
     * The rule the 诊断 tab rests on: the server's listen state, the button and the position upload
     * stay in step. The test stands for the system: it runs the service the tab starts, and again
     * each time the service's alarm fires.
     */
    @Test
    public void listeningForOrdersTogglesOnTheServerTheButtonAndThePositionUpload() throws Exception {
        SignedInBroker b = SignedInBroker.signedIn(true);
        LocationManager phone = RushSession.phoneAt(39.98, 116.30);
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        ShadowAlarmManager alarms = shadowOf((AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE));
        List<JSONObject> positions = RushRoutes.state(b.server).positions;
        NewMainActivity home = Robolectric.buildActivity(NewMainActivity.class).setup().get();
        waitFor(() -> find(home, RushOrderFragment.class) != null);
        final android.view.View root = find(home, RushOrderFragment.class).getView();
        final TextView begin = (TextView) root.findViewById(R.id.tv_begin_rush);

        begin.performClick();
        waitFor(() -> "正在听单".equals(b.broker.getString("grabOrderStatus")) && !begin.isEnabled());
        assertEquals(android.view.View.VISIBLE, root.findViewById(R.id.fl_finish).getVisibility());
        ServiceController<UploadLoactionService> upload = Robolectric.buildService(UploadLoactionService.class).create();
        for (int tick = 1; tick <= 100 && positions.size() < 2; tick++) {
            Intent started = waitForValue(app::getNextStartedService);
            assertEquals(UploadLoactionService.class.getName(), started.getComponent().getClassName());
            upload.startCommand(0, tick);
            Thread.sleep(50);
            if (tick == 2) {
                shadowOf(phone).simulateLocation(RushSession.fix(39.99, 116.31));
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
            ShadowAlarmManager.ScheduledAlarm next = alarms.peekNextScheduledAlarm();
            assertNotNull("no next alarm armed", next);
            alarms.fireAlarm(next);
        }
        assertTrue(positions.size() >= 2);
        assertEquals(39.99, positions.get(positions.size() - 1).getDoubleValue("latitude"), 1e-6);

        root.findViewById(R.id.fl_finish).performClick();
        waitFor(() -> "休息".equals(b.broker.getString("grabOrderStatus")) && begin.isEnabled());
        assertEquals("开启听单", begin.getText().toString());
        assertEquals(UploadLoactionService.class.getName(), app.getNextStoppedService().getComponent().getClassName());
        upload.destroy();
        int sent = positions.size();
        // The alarm already on its way starts the service once more: it sends nothing and arms no alarm.
        Robolectric.buildService(UploadLoactionService.class).create().startCommand(0, 1);
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(sent, positions.size());
        assertNull(alarms.peekNextScheduledAlarm());
    }

    /** An open order tapped on the 诊断 tab: the route screen shows it, and 抢单 there grabs it. */
    @Test
    public void tappedOpenOrderShowsOnTheRouteScreenAndIsGrabbedThere() throws Exception {
        SignedInBroker b = SignedInBroker.signedIn(true);
        RushSession.phoneAt(39.98, 116.30);
        NewMainActivity home = Robolectric.buildActivity(NewMainActivity.class).setup().get();
        waitFor(() -> find(home, RushOrderFragment.class) != null);
        RecyclerView list = (RecyclerView) find(home, RushOrderFragment.class).getView().findViewById(R.id.rv_content);
        waitFor(() -> list.getAdapter().getItemCount() == 2);
        list.measure(0, 0);
        list.layout(0, 0, 1080, 4000);
        list.getChildAt(0).findViewById(R.id.ll_item).performClick();
        Intent tapped = nextStarted(home);
        assertEquals(RoutePlanActivity.class.getName(), tapped.getComponent().getClassName());
        assertEquals(1, tapped.getIntExtra("tag", 0));

        RushRoutes.State rush = RushRoutes.state(b.server);
        JSONObject order = rush.orders.get(Long.valueOf(tapped.getStringExtra("id")));
        RoutePlanActivity route = Robolectric.buildActivity(RoutePlanActivity.class, tapped).setup().get();
        TextView address = (TextView) route.findViewById(R.id.tv_address);
        waitFor(() -> order.getString("address").equals(address.getText().toString()));
        assertEquals(rush.users.get(order.getLong("userId")).getString("name"),
                ((TextView) route.findViewById(R.id.tv_user_name)).getText().toString());
        String distance = ((TextView) route.findViewById(R.id.tv_content)).getText().toString();
        assertTrue(distance, distance.matches("距您\\d+\\.\\dkm"));

        route.findViewById(R.id.tv_rush_order).performClick();
        waitFor(() -> order.getIntValue("status") == RushRoutes.GRABBED
                && route.findViewById(R.id.tv_array).getVisibility() == android.view.View.VISIBLE);
        assertEquals(b.broker.getLong("id"), order.getLong("grabMainId"));
    }

    @Test
    public void switchingCityFromTheServiceTabChangesTheBrokersCity() throws Exception {
        SignedInBroker b = SignedInBroker.signedIn(true);
        NewMainActivity home = Robolectric.buildActivity(NewMainActivity.class).setup().get();
        waitFor(() -> find(home, MainServiceFragment.class) != null && find(home, MainServiceFragment.class).getView() != null);
        android.view.View service = find(home, MainServiceFragment.class).getView();

        service.findViewById(R.id.tv_area).performClick();
        ShadowActivity shadow = shadowOf(home);
        final ShadowActivity.IntentForResult[] picker = new ShadowActivity.IntentForResult[1];
        waitFor(() -> (picker[0] = shadow.getNextStartedActivityForResult()) != null);
        assertEquals(SelectCityStartupActivity.class.getName(), picker[0].intent.getComponent().getClassName());

        Intent chosen = new Intent().putExtra("RESULT_CITY_CODE", "310000").putExtra("RESULT_CITY_NAME", "上海")
                .putExtra("RESULT_PROVINCE_NAME", "000000");
        shadow.receiveResult(picker[0].intent, Activity.RESULT_OK, chosen);
        final TextView area = (TextView) service.findViewById(R.id.tv_area);
        waitFor(() -> "上海市".equals(area.getText().toString()));
        assertEquals("310000", b.broker.getString("cityCode"));
        assertEquals("310000", PreferenceUtils.getString("GYK", "cityCode", null));
    }

    static Intent nextStarted(Activity activity) throws Exception {
        final Intent[] found = new Intent[1];
        waitFor(() -> (found[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return found[0];
    }

    /** The first fragment of the type anywhere in the activity's fragment tree. */
    static <T extends Fragment> T find(FragmentActivity activity, Class<T> type) {
        return find(activity.getSupportFragmentManager(), type);
    }

    private static <T extends Fragment> T find(FragmentManager manager, Class<T> type) {
        for (Fragment f : manager.getFragments()) {
            if (type.isInstance(f)) {
                return type.cast(f);
            }
            T inner = find(f.getChildFragmentManager(), type);
            if (inner != null) {
                return inner;
            }
        }
        return null;
    }
}
