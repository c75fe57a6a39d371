package cn.solnetro.branch.rush.activity;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.alibaba.fastjson.JSONObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import cn.solnetro.branch.R;
import cn.solnetro.branch.enquiry.activity.RepairEnquiryActivity;
import cn.solnetro.branch.rush.RushSession;
import cn.solnetro.branch.rush.bean.TestReportCarInfo;
import stubs.server.routes.RushRoutes;

import static cn.solnetro.branch.MainLooperWaits.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** An order's detail: in service it is finished once every car has its report; served, it raises a repair enquiry. */
@RunWith(RobolectricTestRunner.class)
public class TestOrderDetailTest {

    private RushSession session;

    @Before
    public void setUp() {
        session = RushSession.signIn();
    }

    private TestOrderDetail open(JSONObject order, int status) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TestOrderDetail.class);
        intent.putExtra("status", status);
        intent.putExtra("id", order.getString("id"));
        return Robolectric.buildActivity(TestOrderDetail.class, intent).setup().get();
    }

    @Test
    public void serviceIsFinishedWhenEveryCarHasItsReport() throws Exception {
        JSONObject order = session.orderIn("实时单", RushRoutes.IN_SERVICE);
        session.reportedCar(order, "京A12345");
        TestOrderDetail detail = open(order, 1);
        View done = detail.findViewById(R.id.tv_service_done);
        waitFor(() -> done.getVisibility() == View.VISIBLE);
        done.performClick();

        waitFor(() -> order.getIntValue("status") == RushRoutes.SERVED);
        waitFor(detail::isFinishing);
        Intent next = shadowOf(detail).getNextStartedActivity();
        assertEquals(TestOrderDetail.class.getName(), next.getComponent().getClassName());
        assertEquals(0, next.getIntExtra("status", -1));
    }

    @Test
    public void servedOrderRaisesARepairEnquiryForItsCar() throws Exception {
        JSONObject order = session.orderIn("实时单", RushRoutes.SERVED);
        session.reportedCar(order, "京A12345");
        TestOrderDetail detail = open(order, 0);
        View parent = detail.findViewById(R.id.parent);
        waitFor(() -> parent.getVisibility() == View.VISIBLE);
        detail.findViewById(R.id.tv_go_enquiry).performClick();

        waitFor(detail::isFinishing);
        Intent enquiry = shadowOf(detail).getNextStartedActivity();
        assertEquals(RepairEnquiryActivity.class.getName(), enquiry.getComponent().getClassName());
        assertEquals("京A12345", ((TestReportCarInfo) enquiry.getSerializableExtra("carInfo")).getCarNo());
        assertEquals(order.getString("id"), enquiry.getStringExtra("detectionId"));
        assertEquals(33, shadowOf(detail).getResultCode());
    }
}
