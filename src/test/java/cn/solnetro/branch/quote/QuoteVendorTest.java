package cn.solnetro.branch.quote;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;

import cn.solnetro.base.enquiry.bean.QuotesResponses;
import cn.solnetro.base.quote.QuoteDetailActivity;
import cn.solnetro.branch.R;
import cn.solnetro.branch.order.CommerceBroker;
import cn.solnetro.branch.order.OrderTest;
import cn.solnetro.branch.order.activity.OrderDetailActivity;
import cn.solnetro.branch.quote.activity.QuoteActivity;
import cn.solnetro.branch.quote.activity.ShowMapActivity;
import stubs.server.routes.CommerceRoutes;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;
import static cn.solnetro.branch.MainLooperWaits.waitFor;

/** A quoting shop: its way on the map and a call to it; the quote of a booked order in detail. */
@RunWith(RobolectricTestRunner.class)
public class QuoteVendorTest {

    private CommerceBroker broker;

    @Before
    public void setUp() {
        broker = CommerceBroker.signIn("123456");
    }

    /** Job 3: a quote's distance opens the shop on the map; the phone row calls the shop. */
    @Test
    public void quotingShopIsShownOnTheMapAndCalled() throws Exception {
        long enquiryId = OrderTest.quote().getMain().getEnquiryId();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), QuoteActivity.class).putExtra("enquiryId", enquiryId);
        Activity quotes = Robolectric.buildActivity(QuoteActivity.class, intent).setup().get();
        final RecyclerView list = (RecyclerView) quotes.findViewById(R.id.rv_content);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 2);
        @SuppressWarnings("unchecked")
        RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = (RecyclerView.Adapter<RecyclerView.ViewHolder>) list.getAdapter();
        RecyclerView.ViewHolder row = adapter.createViewHolder(list, adapter.getItemViewType(0));
        adapter.bindViewHolder(row, 0);
        row.itemView.findViewById(R.id.tv_used_mileage).performClick();

        Intent map = shadowOf(quotes).getNextStartedActivity();
        assertEquals(ShowMapActivity.class.getName(), map.getComponent().getClassName());
        JSONObject shop = shop(map.getStringExtra("name"));
        assertEquals(shop.getString("linkPhone"), map.getStringExtra("phone"));
        // The way from the enquiry's place (39.93, 116.45) to the shop, in km.
        assertEquals("示例汽修一店".equals(shop.getString("name")) ? "1.4" : "13.2", map.getStringExtra("km"));

        Activity screen = Robolectric.buildActivity(ShowMapActivity.class, map).setup().get();
        assertEquals(shop.getString("name"), ((TextView) screen.findViewById(R.id.tv_vendor_name)).getText().toString());
        Marker marker = (Marker) ((MapView) screen.findViewById(R.id.map_view)).getMap().getOverlays().get(0);
        assertEquals(shop.getDoubleValue("latitude"), marker.getPosition().latitude, 1e-9);
        assertEquals(shop.getDoubleValue("longitude"), marker.getPosition().longitude, 1e-9);

        screen.findViewById(R.id.rl_tel).performClick();
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent call = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:" + shop.getString("linkPhone"), call.getDataString());
    }

    /** Job 9: the order's status page links the quote booked; its detail shows shop, price and lines. */
    @Test
    public void bookedQuoteIsShownInDetailFromTheOrder() throws Exception {
        QuotesResponses quote = OrderTest.quote();
        long orderId = OrderTest.book(quote);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), OrderDetailActivity.class)
                .putExtra("orderId", orderId).putExtra("orderType", "维保").putExtra("status", CommerceRoutes.ORDER_NEW).putExtra("type", 0);
        final Activity order = Robolectric.buildActivity(OrderDetailActivity.class, intent).setup().get();
        final List<View> link = new ArrayList<>();
        waitFor(() -> {
            link.clear();
            findRowText(order.getWindow().getDecorView(), "查看报价详情", link);
            return !link.isEmpty();
        });
        link.get(0).performClick();

        Intent detail = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(QuoteDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals((long) quote.getMain().getId(), detail.getLongExtra("quoteId", -1));
        Activity screen = Robolectric.buildActivity(QuoteDetailActivity.class, detail).setup().get();
        waitFor(() -> screen.findViewById(R.id.ll_services) != null);
        assertEquals(quote.getMain().getVendorName(), ((TextView) screen.findViewById(R.id.cb_appoint)).getText().toString());
        assertEquals("￥" + quote.getExtra().getTotalPrice(), ((TextView) screen.findViewById(R.id.tv_total_price)).getText().toString());
        ViewGroup services = (ViewGroup) screen.findViewById(R.id.ll_services);
        assertEquals(1, services.getChildCount());
        assertEquals("大保养", ((TextView) services.getChildAt(0).findViewById(R.id.tv_service_name)).getText().toString());
    }

    private JSONObject shop(String name) {
        for (JSONObject v : CommerceRoutes.state(broker.server).vendors) {
            if (v.getString("name").equals(name)) {
                return v;
            }
        }
        throw new AssertionError("no shop " + name);
    }

    /** Views showing the text, looked up in the window and in the rows of its lists. */
    private static void findRowText(View v, String text, List<View> found) {
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) {
            found.add(v);
        } else if (v instanceof ListView && ((ListView) v).getAdapter() != null) {
            ListView list = (ListView) v;
            for (int i = 0; i < list.getAdapter().getCount(); i++) {
                findRowText(list.getAdapter().getView(i, null, list), text, found);
            }
        } else if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                findRowText(((ViewGroup) v).getChildAt(i), text, found);
            }
        }
    }
}
