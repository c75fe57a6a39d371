package cn.solnetro.branch.rush.activity;

import android.support.v7.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.CheckBox;

import com.alibaba.fastjson.JSONObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import cn.solnetro.branch.R;
import cn.solnetro.branch.global.SolneTroApplication;
import cn.solnetro.branch.rush.RushSession;
import cn.solnetro.branch.rush.UploadLoactionService;
import stubs.server.routes.RushRoutes;

import static cn.solnetro.branch.MainLooperWaits.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The grab-order hall: open orders by tab, listening on and off, grabbing one. */
@RunWith(RobolectricTestRunner.class)
public class MainRushOrderActivityTest {

    private RushSession session;
    private MainRushOrderActivity hall;
    private RecyclerView list;

    @Before
    public void setUp() throws Exception {
        session = RushSession.signIn();
        hall = Robolectric.buildActivity(MainRushOrderActivity.class).setup().get();
        list = (RecyclerView) hall.findViewById(R.id.rv_content);
        waitFor(() -> list.getAdapter().getItemCount() == 2);
    }

    @Test
    public void tabsFilterTheOpenOrders() throws Exception {
        hall.findViewById(R.id.rb_appoint_order).performClick();
        waitFor(() -> list.getAdapter().getItemCount() == 1);
    }

    @Test
    public void listeningIsSentAndStartsThePositionUpload() throws Exception {
        ((CheckBox) hall.findViewById(R.id.tv_start_rush)).setChecked(true);
        waitFor(() -> "正在听单".equals(session.broker.getString("grabOrderStatus")));
        assertTrue(SolneTroApplication.initialized);
        Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(UploadLoactionService.class.getName(), service.getComponent().getClassName());

        ((CheckBox) hall.findViewById(R.id.tv_start_rush)).setChecked(false);
        waitFor(() -> "休息".equals(session.broker.getString("grabOrderStatus")));
        assertTrue(!SolneTroApplication.initialized);
    }

    @Test
    public void grabbingMakesTheOrderTheBrokersAndOpensTheRoute() throws Exception {
        list.measure(0, 0);
        list.layout(0, 0, 1080, 4000);
        list.getChildAt(0).findViewById(R.id.tv_rush_order).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        JSONObject order = session.order("实时单");
        waitFor(() -> order.getIntValue("status") == RushRoutes.GRABBED);
        assertEquals(session.broker.getLong("id"), order.getLong("grabMainId"));
        waitFor(() -> {
            Intent next = shadowOf(hall).peekNextStartedActivity();
            return next != null && RoutePlanActivity.class.getName().equals(next.getComponent().getClassName());
        });
    }
}
