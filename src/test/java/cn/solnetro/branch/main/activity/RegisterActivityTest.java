package cn.solnetro.branch.main.activity;

import android.app.Activity;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import cn.callalin.android.selectcity.SelectCityStartupActivity;
import cn.solnetro.branch.R;
import cn.solnetro.branch.login.activity.RegisterDialogActivity;
import stubs.server.StubServer;
import stubs.server.routes.BranchMainRoutes;

import com.alibaba.fastjson.JSONObject;

import static cn.solnetro.branch.MainLooperWaits.waitFor;
import static cn.solnetro.branch.main.activity.NewMainActivityTest.nextStarted;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Broker registration: the register-type dialog, then the form with SMS code and city. */
@RunWith(RobolectricTestRunner.class)
public class RegisterActivityTest {

    @Test
    public void registerTypeDialogOpensTheBrokerForm() throws Exception {
        RegisterDialogActivity dialog = Robolectric.buildActivity(RegisterDialogActivity.class).setup().get();
        dialog.findViewById(R.id.ll_broker_register).performClick();
        assertEquals(RegisterActivity.class.getName(), nextStarted(dialog).getComponent().getClassName());
    }

    @Test
    public void formWithSmsCodeAndCityRegistersTheBroker() throws Exception {
        StubServer server = StubServer.start();
        server.reset();
        BranchMainRoutes.State s = BranchMainRoutes.state(server);
        RegisterActivity form = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        text(form, R.id.tv_name, "王五");
        text(form, R.id.tv_address, "朝阳路1号");
        text(form, R.id.tv_phone, "13700000001");
        text(form, R.id.tv_broker_type, "普通经纪人");
        ((CheckBox) form.findViewById(R.id.cb_agree)).setChecked(true);

        form.findViewById(R.id.fl_select_city).performClick();
        ShadowActivity shadow = shadowOf(form);
        ShadowActivity.IntentForResult picker = shadow.getNextStartedActivityForResult();
        assertEquals(SelectCityStartupActivity.class.getName(), picker.intent.getComponent().getClassName());
        // The picker is also among the started screens: dropped, so that the wait below is for the next one.
        shadow.getNextStartedActivity();
        shadow.receiveResult(picker.intent, Activity.RESULT_OK, new Intent().putExtra("RESULT_CITY_CODE", "110000")
                .putExtra("RESULT_CITY_NAME", "北京").putExtra("RESULT_PROVINCE_NAME", "000000"));
        assertEquals("北京市", ((TextView) form.findViewById(R.id.tv_select_city)).getText().toString());

        form.findViewById(R.id.tv_send_code).performClick();
        waitFor(() -> BranchMainRoutes.lastSmsCode(s, "13700000001") != null);
        text(form, R.id.tv_code, BranchMainRoutes.lastSmsCode(s, "13700000001"));
        waitFor(() -> !form.findViewById(R.id.tv_send_code).isEnabled());
        form.findViewById(R.id.btn_next).performClick();

        assertEquals(RegisterSubmitSuccessActivity.class.getName(), nextStarted(form).getComponent().getClassName());
        JSONObject broker = BranchMainRoutes.findByPhone(s, "13700000001");
        assertEquals("王五", broker.getString("name"));
        assertEquals("110000", broker.getString("cityCode"));
        assertEquals("经纪人", broker.getString("mainType"));
    }

    private static void text(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }
}
