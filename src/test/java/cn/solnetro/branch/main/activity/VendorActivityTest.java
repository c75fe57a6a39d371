package cn.solnetro.branch.main.activity;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import cn.solnetro.base.qrcode.QRScanActivity;
import cn.solnetro.branch.R;
import cn.solnetro.branch.main.SignedInBroker;
import stubs.server.routes.CommerceRoutes;

import java.net.URLEncoder;

import static cn.solnetro.base.qrcode.QRScanActivityTest.chooseFromGallery;
import static cn.solnetro.branch.MainLooperWaits.waitFor;
import static cn.solnetro.branch.main.activity.NewMainActivityTest.nextStarted;
import static cn.solnetro.branch.order.BookingTest.find;
import static org.junit.Assert.assertEquals;

/** The exclusive repair shop: picked (here by a QR photo from the gallery) in VendorListActivity, saved to the broker. */
@RunWith(RobolectricTestRunner.class)
public class VendorActivityTest {

    @Test
    public void scannedShopIsBoundToTheBroker() throws Exception {
        SignedInBroker b = SignedInBroker.signedIn(false);
        JSONObject shop = CommerceRoutes.state(b.server).vendors.get(0);
        VendorActivity vendor = Robolectric.buildActivity(VendorActivity.class).setup().get();
        vendor.findViewById(R.id.rl_maintenance).performClick();
        assertEquals(VendorListActivity.class.getName(), nextStarted(vendor).getComponent().getClassName());

        VendorListActivity list = Robolectric.buildActivity(VendorListActivity.class).setup().get();
        find(list.getWindow().getDecorView(), "扫一扫").performClick();
        Intent scan = nextStarted(list);
        assertEquals(QRScanActivity.class.getName(), scan.getComponent().getClassName());
        chooseFromGallery(Robolectric.buildActivity(QRScanActivity.class, scan).setup().get(), "https://shop.example/vendor?id="
                + shop.getLongValue("id") + "&name=" + URLEncoder.encode(shop.getString("name"), "UTF-8"));

        final TextView name = (TextView) vendor.findViewById(R.id.tv_vendor_name);
        waitFor(() -> shop.getLong("id").equals(b.broker.getLong("vendorId")) && name.getText().length() > 0);
        assertEquals(shop.getString("name"), name.getText().toString());
    }
}
