package cn.solnetro.branch.rush.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.megvii.livenesslib.LivenessActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import cn.solnetro.branch.R;
import cn.solnetro.branch.rush.RushSession;
import stubs.server.routes.RushRoutes;

import static cn.solnetro.branch.MainLooperWaits.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Driving to a grabbed order: its detail, then arriving begins service unless a face check is asked. */
@RunWith(RobolectricTestRunner.class)
public class RoutePlanActivityTest {

    private RushSession session;

    @Before
    public void setUp() {
        session = RushSession.signIn();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
    }

    private RoutePlanActivity open(JSONObject order) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RoutePlanActivity.class);
        intent.putExtra("id", order.getString("id"));
        RoutePlanActivity route = Robolectric.buildActivity(RoutePlanActivity.class, intent).setup().get();
        TextView address = (TextView) route.findViewById(R.id.tv_address);
        waitFor(() -> order.getString("address").equals(address.getText().toString()));
        return route;
    }

    @Test
    public void arrivingBeginsServiceAndOpensTheOrderInService() throws Exception {
        JSONObject order = session.orderIn("实时单", RushRoutes.GRABBED);
        RoutePlanActivity route = open(order);
        route.findViewById(R.id.tv_array).performClick();

        waitFor(() -> order.getIntValue("status") == RushRoutes.IN_SERVICE);
        waitFor(() -> shadowOf(route).peekNextStartedActivity() != null);
        Intent detail = shadowOf(route).getNextStartedActivity();
        assertEquals(TestOrderDetail.class.getName(), detail.getComponent().getClassName());
        assertEquals(1, detail.getIntExtra("status", 0));
    }

    @Test
    public void faceCheckEndsAtTheLivenessLicenceRefusal() throws Exception {
        JSONObject order = session.orderIn("预约单", RushRoutes.GRABBED);
        RoutePlanActivity route = open(order);
        route.findViewById(R.id.tv_array).performClick();

        waitFor(() -> shadowOf(route).peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult liveness = shadowOf(route).getNextStartedActivityForResult();
        assertEquals(LivenessActivity.class.getName(), liveness.intent.getComponent().getClassName());
        shadowOf(route).getNextStartedActivity();
        LivenessActivity refused = Robolectric.buildActivity(LivenessActivity.class, liveness.intent).setup().get();
        shadowOf(route).receiveResult(liveness.intent, shadowOf(refused).getResultCode(), shadowOf(refused).getResultIntent());

        Thread.sleep(300);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(RushRoutes.GRABBED, order.getIntValue("status"));
        assertEquals(null, shadowOf(route).peekNextStartedActivity());
    }
}
