package cn.solnetro.branch.main.activity;

import android.content.Intent;

import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import cn.solnetro.branch.main.SignedInBroker;
import cn.solnetro.branch.order.insurance.OrderDetailFragment;
import cn.solnetro.branch.wxapi.WXEntryActivity;

import static cn.solnetro.branch.MainLooperWaits.waitFor;
import static cn.solnetro.branch.main.activity.NewMainActivityTest.nextStarted;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** H5 pages with the app's JS bridge, and the WeChat share callback. */
@RunWith(RobolectricTestRunner.class)
public class CarMasterActivityTest {

    @Test
    public void pageAsksToGoBackToTheDiagnosisTab() throws Exception {
        SignedInBroker.signedIn(true);
        CarMasterActivity page = Robolectric.buildActivity(CarMasterActivity.class,
                new Intent().putExtra("url", "https://h5.example/billboard/")).setup().get();
        page.new JsBridge().gobackDiagnoseView();

        assertEquals(NewMainActivity.class.getName(), nextStarted(page).getComponent().getClassName());
        assertEquals("tab", NewMainActivity.homeTabRequest);
        assertTrue(page.isFinishing());
    }

    @Test
    public void wechatShareOfAnOrderIsReported() throws Exception {
        SignedInBroker b = SignedInBroker.signedIn(false);
        OrderDetailFragment.shareOrderId = 4242L;
        WXEntryActivity entry = Robolectric.buildActivity(WXEntryActivity.class, new Intent()).setup().get();
        SendMessageToWX.Resp resp = new SendMessageToWX.Resp();
        resp.errCode = BaseResp.ErrCode.ERR_OK;
        entry.onResp(resp);

        waitFor(() -> b.server.log.contains("/api/open/order/share-order.htm"));
        waitFor(entry::isFinishing);
    }
}
