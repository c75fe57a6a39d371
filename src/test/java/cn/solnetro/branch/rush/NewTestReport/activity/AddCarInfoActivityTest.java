package cn.solnetro.branch.rush.NewTestReport.activity;

import android.content.Intent;
import android.widget.EditText;

import com.alibaba.fastjson.JSONObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import cn.solnetro.branch.R;
import cn.solnetro.branch.rush.RushSession;
import cn.solnetro.branch.rush.bean.TestReportCarInfo;
import stubs.server.routes.RushRoutes;

import static cn.solnetro.branch.MainLooperWaits.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Editing a customer's car: the VIN is checked, then the car is saved for the order's customer. */
@RunWith(RobolectricTestRunner.class)
public class AddCarInfoActivityTest {

    @Test
    public void vinIsCheckedThenTheCarIsSaved() throws Exception {
        RushSession session = RushSession.signIn();
        JSONObject order = session.orderIn("实时单", RushRoutes.IN_SERVICE);
        JSONObject saved = session.reportedCar(order, "京A12345");
        TestReportCarInfo car = JSONObject.toJavaObject(saved, TestReportCarInfo.class);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AddCarInfoActivity.class);
        intent.putExtra("carInfo", car);
        intent.putExtra("userId", car.getUserId());
        intent.putExtra("tag", 2);
        intent.putExtra("detectionOrderId", order.getLongValue("id"));
        AddCarInfoActivity screen = Robolectric.buildActivity(AddCarInfoActivity.class, intent).setup().get();

        EditText vin = (EditText) screen.findViewById(R.id.et_vin);
        vin.setText("LSV123");
        screen.findViewById(R.id.tv_save).performClick();
        assertEquals(false, screen.isFinishing());

        vin.setText("LSVAA4182E2123456");
        screen.findViewById(R.id.tv_save).performClick();
        waitFor(screen::isFinishing);
        assertEquals("LSVAA4182E2123456", saved.getString("vinNo"));
        assertEquals(12, shadowOf(screen).getResultCode());
    }
}
