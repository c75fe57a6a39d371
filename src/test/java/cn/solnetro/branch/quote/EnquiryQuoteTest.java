package cn.solnetro.branch.quote;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.baidu.mapapi.model.LatLng;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.math.BigDecimal;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import cn.callalin.android.core.api.exception.ApiException;
import cn.solnetro.base.common.bean.ServiceData;
import cn.solnetro.base.enquiry.api.EnquiryApi;
import cn.solnetro.base.enquiry.bean.EnquiryEntity;
import cn.solnetro.base.enquiry.bean.InsuranceEnquiryData;
import cn.solnetro.base.enquiry.bean.QuoteDetailEntity;
import cn.solnetro.base.enquiry.bean.QuotesResponses;
import cn.solnetro.base.order.bean.CarInfo;
import cn.solnetro.base.quote.api.QuoteApi;
import cn.solnetro.branch.R;
import cn.solnetro.branch.common.activity.SelectMapLocationInquiryActivity;
import cn.solnetro.branch.main.activity.EnquiryActivity;
import cn.solnetro.branch.order.CommerceBroker;
import cn.solnetro.branch.order.OrderTest;
import cn.solnetro.branch.order.activity.AppointmentInfoActivity;
import cn.solnetro.branch.quote.activity.QuoteActivity;
import cn.solnetro.branch.quote.bean.CreateOrderForm;
import stubs.server.routes.CommerceRoutes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;
import static cn.solnetro.branch.MainLooperWaits.waitFor;
import static cn.solnetro.branch.order.BookingTest.find;

/**
 * Service enquiries: created from the map step, listed by status and type, quoted by the shops,
 * compared and booked.
 */
@RunWith(RobolectricTestRunner.class)
public class EnquiryQuoteTest {

    private CommerceBroker broker;

    @Before
    public void setUp() {
        broker = CommerceBroker.signIn("123456");
    }

    /** Job 6: services chosen, a place on the map, then the enquiry is created and its quotes open. */
    @Test
    public void maintenanceEnquiryIsCreatedListedAndQuoted() throws Exception {
        long id = createMaintenanceEnquiry();

        JSONObject created = CommerceRoutes.state(broker.server).enquiries.get(id);
        assertEquals("维保", created.getString("type"));
        assertEquals("京A12345", created.getString("carNo"));
        // Both shops that do maintenance quoted it.
        assertEquals(2, new QuoteApi().listQuotes(id, "distance").size());
        // Status filter and type filter of the enquiry list.
        EnquiryApi api = new EnquiryApi();
        assertEquals(id, (long) api.listEnquiries(null, CommerceRoutes.ENQUIRY_QUOTED, 1).get(0).getId());
        assertTrue(api.listEnquiries(null, CommerceRoutes.ENQUIRY_WAITING, 1).isEmpty());
        assertEquals(1, api.listEnquiries("维保", -1, 1).size());
        assertTrue(api.listEnquiries("二手车", -1, 1).isEmpty());
    }

    /** Job 1: the enquiry list (all enquiries tab) shows the enquiry; a row opens its quotes. */
    @Test
    public void enquiryListRowOpensItsQuotes() throws Exception {
        long id = createMaintenanceEnquiry();
        final Activity screen = Robolectric.buildActivity(EnquiryActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), EnquiryActivity.class)).setup().get();
        waitFor(() -> rows(screen) != null && rows(screen).getAdapter().getCount() > rows(screen).getHeaderViewsCount() + rows(screen).getFooterViewsCount());
        ListView list = rows(screen);
        android.view.View row = list.getAdapter().getView(list.getHeaderViewsCount(), null, list);
        row.performClick();
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(QuoteActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(id, next.getLongExtra("enquiryId", -1));
    }

    private static ListView rows(Activity screen) {
        java.util.List<ListView> found = new ArrayList<>();
        collect(screen.getWindow().getDecorView(), found);
        return found.isEmpty() ? null : found.get(0);
    }

    private static void collect(android.view.View v, java.util.List<ListView> found) {
        if (v instanceof ListView && ((ListView) v).getAdapter() != null && v.isShown()) {
            found.add((ListView) v);
        } else if (v instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                collect(((android.view.ViewGroup) v).getChildAt(i), found);
            }
        }
    }

    /** Job 2: the quotes show, the first is chosen, booking opens the appointment with it. */
    @Test
    public void firstQuoteIsBookedIntoTheAppointment() throws Exception {
        long id = createMaintenanceEnquiry();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), QuoteActivity.class).putExtra("enquiryId", id);
        final Activity screen = Robolectric.buildActivity(QuoteActivity.class, intent).setup().get();
        final RecyclerView list = (RecyclerView) screen.findViewById(R.id.rv_content);
        // The quotes and the enquiry load apart; booking is wired once the enquiry is there.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 2
                && screen.findViewById(R.id.tv_next_step).hasOnClickListeners());

        screen.findViewById(R.id.tv_next_step).performClick();
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(AppointmentInfoActivity.class.getName(), next.getComponent().getClassName());
        CreateOrderForm form = (CreateOrderForm) next.getSerializableExtra("form");
        assertEquals(new QuoteApi().listQuotes(id, "distance").get(0).getMain().getId(), form.getQuoteId());
        assertEquals("京A12345", next.getStringExtra("carNo"));
    }

    /** The quotes show on a phone-size screen, below the car and the sort buttons. */
    @Test
    @Config(qualifiers = "w320dp-h470dp")
    public void quotesShowOnAPhoneSizeScreen() throws Exception {
        long id = createMaintenanceEnquiry();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), QuoteActivity.class).putExtra("enquiryId", id);
        final Activity screen = Robolectric.buildActivity(QuoteActivity.class, intent).setup().get();
        final RecyclerView list = (RecyclerView) screen.findViewById(R.id.rv_content);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 2);
        waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));   // frames lay the screen out
            return list.getChildCount() == 2 && list.getChildAt(1).getHeight() > 0;
        });
    }

    /** A row that showed a shop that has not quoted yet, reused for a quote, offers its plan again. */
    @Test
    @SuppressWarnings("unchecked")
    public void aRowReusedForAQuoteOffersThePlanAgain() throws Exception {
        long id = createMaintenanceEnquiry();
        long notQuoted = new QuoteApi().listQuotes(id, "distance").get(0).getMain().getId();
        CommerceRoutes.state(broker.server).quotes.get(notQuoted).getJSONObject("main").put("status", -1);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), QuoteActivity.class).putExtra("enquiryId", id);
        final Activity screen = Robolectric.buildActivity(QuoteActivity.class, intent).setup().get();
        final RecyclerView list = (RecyclerView) screen.findViewById(R.id.rv_content);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 2);

        RecyclerView.Adapter<RecyclerView.ViewHolder> rows = (RecyclerView.Adapter<RecyclerView.ViewHolder>) list.getAdapter();
        RecyclerView.ViewHolder row = rows.createViewHolder(list, rows.getItemViewType(0));
        rows.bindViewHolder(row, 0);
        assertEquals(View.VISIBLE, row.itemView.findViewById(R.id.tv_status).getVisibility());
        rows.bindViewHolder(row, 1);
        assertEquals(View.VISIBLE, row.itemView.findViewById(R.id.cb_plan_name).getVisibility());
        assertEquals(View.GONE, row.itemView.findViewById(R.id.tv_status).getVisibility());
    }

    /** Quote sorting: cheapest first by price, largest rebate first by rebate. */
    @Test
    public void quotesSortByPriceAndByRebate() throws Exception {
        long id = createMaintenanceEnquiry();
        List<QuotesResponses> byPrice = new QuoteApi().listQuotes(id, "totalPrice");
        assertTrue(new BigDecimal(byPrice.get(0).getExtra().getTotalPrice())
                .compareTo(new BigDecimal(byPrice.get(1).getExtra().getTotalPrice())) <= 0);
        List<QuotesResponses> byRebate = new QuoteApi().listQuotes(id, "rebateAmountSort");
        assertTrue(new BigDecimal(byRebate.get(0).getRebateAmount())
                .compareTo(new BigDecimal(byRebate.get(1).getRebateAmount())) >= 0);
    }

    /** An insurance enquiry goes out only with the right pay password (hashed as the app does). */
    @Test
    public void insuranceEnquiryNeedsThePayPassword() throws Exception {
        InsuranceEnquiryData data = new InsuranceEnquiryData();
        data.setCarNo("京B54321");
        data.setIntention("商业险");
        data.setPayPassword(CommerceRoutes.passwordHash("654321", broker.id()));
        try {
            new cn.solnetro.branch.api.EnquiryApi().createInsuranceEnquiry(data);
            fail("wrong password accepted");
        } catch (ApiException e) {
            assertEquals(4011, e.getErrorCode());
        }
        data.setPayPassword(CommerceRoutes.passwordHash("123456", broker.id()));
        EnquiryEntity created = new cn.solnetro.branch.api.EnquiryApi().createInsuranceEnquiry(data);
        assertEquals("保险", created.getType());
        assertEquals("保险", new EnquiryApi().getEnquiryDetailByType(created.getId()).getMain().getType());
    }

    /** The cash-back line of an insurance quote (a row made with the application context) takes a percentage. */
    @Test
    public void cashBackPercentageChangesTheInsuranceQuoteAmounts() throws Exception {
        long id = broker.insuranceEnquiry();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), QuoteActivity.class).putExtra("enquiryId", id);
        final Activity screen = Robolectric.buildActivity(QuoteActivity.class, intent).setup().get();
        final RecyclerView list = (RecyclerView) screen.findViewById(R.id.rv_content);
        waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            return list.getChildCount() > 0;
        });
        View quote = list.getChildAt(0);
        View line = find(quote, "返现 0%");
        while (!line.hasOnClickListeners()) {
            line = (View) line.getParent();
        }
        line.performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        EditText input = (EditText) find(dialog.getWindow().getDecorView(), "0");
        input.setText("10");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        QuoteDetailEntity extra = new QuoteApi().listQuotes(id, "distance").get(0).getExtra();
        double cashBack = Double.parseDouble(extra.getBusinessPrice()) * 0.1;
        assertEquals(cashBack, number(quote, R.id.tv_cash_back), 0.005);
        assertEquals(Double.parseDouble(extra.getTotalPrice()) - cashBack, number(quote, R.id.tv_real_collection), 0.005);

        // The row reused for another quote starts at 0%: the amounts worked out for this one are gone.
        list.getAdapter().bindViewHolder(list.getChildViewHolder(quote), 1);
        assertEquals("", ((TextView) quote.findViewById(R.id.tv_cash_back)).getText().toString());
        assertEquals("", ((TextView) quote.findViewById(R.id.tv_real_collection)).getText().toString());
    }

    /** Once a booking has closed every quote, a re-sort on the open quote screen shows them as quoted and offers 重新询价. */
    @Test
    public void quotesClosedByABookingShowAsQuotedAfterAResort() throws Exception {
        long id = broker.insuranceEnquiry();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), QuoteActivity.class).putExtra("enquiryId", id);
        final Activity screen = Robolectric.buildActivity(QuoteActivity.class, intent).setup().get();
        final RecyclerView list = (RecyclerView) screen.findViewById(R.id.rv_content);
        // The open quotes and the insurance enquiry (its rebate sort) are shown.
        waitFor(() -> list.getAdapter() != null && screen.findViewById(R.id.rb_fanli).getVisibility() == View.VISIBLE);
        final RecyclerView.Adapter<?> before = list.getAdapter();

        OrderTest.book(new QuoteApi().listQuotes(id, "distance").get(0));   // booking closes all the quotes
        screen.findViewById(R.id.rb_sort_price).performClick();
        waitFor(() -> list.getAdapter() != before);

        TextView next = (TextView) screen.findViewById(R.id.tv_next_step);
        assertEquals("重新询价", next.getText().toString());
        assertTrue(next.isEnabled());
        TextView quotation = (TextView) screen.findViewById(R.id.tv_quotation);
        assertEquals(View.VISIBLE, quotation.getVisibility());
        assertEquals(screen.getString(R.string.insurance_quotation), quotation.getText().toString());
    }

    private static double number(View quote, int id) {
        return Double.parseDouble(((TextView) quote.findViewById(id)).getText().toString());
    }

    private long createMaintenanceEnquiry() throws Exception {
        CarInfo car = new CarInfo();
        car.setCarNo("京A12345");
        car.setBrandName("示例品牌");
        ServiceData service = new ServiceData();
        service.setName("小保养");
        service.setNum(1);
        ArrayList<ServiceData> services = new ArrayList<>();
        services.add(service);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SelectMapLocationInquiryActivity.class)
                .putExtra("type", "维保").putExtra("carInfo", car).putExtra("services", services)
                .putExtra("imagePaths", new ArrayList<String>()).putExtra("content", "保养");
        final SelectMapLocationInquiryActivity screen = Robolectric.buildActivity(SelectMapLocationInquiryActivity.class, intent).setup().get();
        screen.onLocationPicked("北京市朝阳区", new LatLng(39.93, 116.45));
        screen.findViewById(R.id.btn_submit).performClick();
        waitFor(() -> shadowOf(screen).peekNextStartedActivity() != null);
        Intent quotes = shadowOf(screen).getNextStartedActivity();
        assertEquals(QuoteActivity.class.getName(), quotes.getComponent().getClassName());
        return quotes.getLongExtra("enquiryId", -1);
    }
}
