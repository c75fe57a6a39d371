package cn.solnetro.branch.main.activity;

import android.content.Intent;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import cn.solnetro.branch.R;
import cn.solnetro.branch.main.SignedInBroker;
import cn.solnetro.branch.pay.activity.AccountDetailActivity;
import cn.solnetro.branch.rush.activity.RoutePlanActivity;
import stubs.server.routes.RushRoutes;

import static cn.solnetro.branch.MainLooperWaits.waitFor;
import static cn.solnetro.branch.main.activity.NewMainActivityTest.nextStarted;
import static org.junit.Assert.assertEquals;

/** The popups a push opens: grab one order, and a red envelope. */
@RunWith(RobolectricTestRunner.class)
public class RushOrderActivityTest {

    @Test
    public void grabbingTheOrderLeadsToRoutePlanning() throws Exception {
        SignedInBroker b = SignedInBroker.signedIn(true);
        JSONObject order = RushRoutes.state(b.server).orders.values().iterator().next();
        RushOrderActivity popup = Robolectric.buildActivity(RushOrderActivity.class,
                new Intent().putExtra("id", order.getString("id"))).setup().get();
        final TextView address = (TextView) popup.findViewById(R.id.tv_service_address);
        waitFor(() -> address.getText().length() > 0);

        popup.findViewById(R.id.tv_rush).performClick();
        assertEquals(RoutePlanActivity.class.getName(), nextStarted(popup).getComponent().getClassName());
        assertEquals(b.id(), order.getLongValue("grabMainId"));
    }

    @Test
    public void redEnvelopeOpensTheAccountDetail() throws Exception {
        SignedInBroker.signedIn(false);
        RedEnvelopesActivity popup = Robolectric.buildActivity(RedEnvelopesActivity.class, new Intent()
                .putExtra("title", "恭喜").putExtra("amount", "8.88")).setup().get();
        assertEquals("8.88", ((TextView) popup.findViewById(R.id.tv_money)).getText().toString());

        popup.findViewById(R.id.activity_red_envelopes).performClick();
        assertEquals(AccountDetailActivity.class.getName(), nextStarted(popup).getComponent().getClassName());
    }
}
