package cn.solnetro.branch.order;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.math.BigDecimal;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import cn.callalin.android.core.utils.PreferenceUtils;
import cn.callalin.android.ui.framework.fragment.AsyncListFragment;
import cn.callalin.android.ui.framework.view.CommonListBottomView;
import cn.solnetro.base.common.bean.ServiceData;
import cn.solnetro.base.enquiry.api.EnquiryApi;
import cn.solnetro.base.enquiry.bean.QuotesResponses;
import cn.solnetro.base.order.activity.OrderFlowInfoActivity;
import cn.solnetro.base.order.activity.StaffInfoActivity;
import cn.solnetro.base.order.bean.CarInfo;
import cn.solnetro.base.order.refactor.OrderAppointEntity;
import cn.solnetro.base.order.ui.OrderFlowFragment;
import cn.solnetro.base.order.ui.OrderInfoFragment;
import cn.solnetro.base.quote.api.QuoteApi;
import cn.solnetro.branch.R;
import cn.solnetro.branch.common.activity.InvoiceActivity;
import cn.solnetro.branch.common.activity.RefundSubmitActivity;
import cn.solnetro.branch.common.activity.VerifyCancelActivity;
import cn.solnetro.branch.common.activity.VinActivity;
import cn.solnetro.branch.common.view.EnquiryContentView;
import cn.solnetro.branch.goodssell.bean.Boutique;
import cn.solnetro.branch.login.bean.JavaLoginInfo;
import cn.solnetro.branch.main.activity.MainActivity;
import cn.solnetro.branch.main.activity.OrderListActivity;
import cn.solnetro.branch.order.activity.CheckStaffInfoActivity;
import cn.solnetro.branch.order.activity.OrderDetailActivity;
import cn.solnetro.branch.order.api.OrderApi;
import cn.solnetro.branch.order.bean.RefundAmount;
import cn.solnetro.branch.order.bean.RefundSubmitBean;
import cn.solnetro.branch.order.insurance.OrderDetailFragment;
import cn.solnetro.branch.order.insurance.OrderListFragment;
import cn.solnetro.branch.order.insurance.RefundListFragment;
import cn.solnetro.branch.pay.account.PayApi;
import cn.solnetro.branch.pay.activity.ToPayActivity;
import cn.solnetro.branch.quote.bean.CreateOrderForm;
import stubs.server.routes.CommerceRoutes;
import stubs.server.routes.OrderRoutes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Orders as the broker sees them: the order list (tabs, search, remind, the 统保 code, invoice and
 * settlement proof), the refund list, and the order detail (QR hand-over, timeline, pay, share,
 * calling the shop, cancel, asking again for a refund).
 */
@RunWith(RobolectricTestRunner.class)
public class OrderTest {

    private CommerceBroker broker;

    @Before
    public void setUp() {
        broker = CommerceBroker.signIn("123456");
    }

    /**
     * Job 4 (and the invoice of job 9): the list filters by tab and by search; on the 已完成 tab an
     * insurance order is reminded and takes its code; 开发票 opens the invoice form, whose request
     * makes the list reload on the refresh broadcast; a row opens the detail.
     */
    @Test
    public void orderListSearchesRemindsTakesTheCodeAndInvoices() throws Exception {
        book(quote());
        long insurance = bookPaidInsurance();
        OrderListActivity screen = Robolectric.buildActivity(OrderListActivity.class,
                new Intent(app(), OrderListActivity.class)).setup().get();
        await(() -> rows(screen, OrderListFragment.class, 0) == 2);

        EditText search = (EditText) page(screen, OrderListFragment.class, 0).getView().findViewById(R.id.et_order_search);
        search.setText("京B");
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        await(() -> rows(screen, OrderListFragment.class, 0) == 1
                && "京B54321".equals(text(row(screen, OrderListFragment.class, 0), R.id.tv_carNo)));

        // 已完成 holds only the paid order.
        showTab(screen, 3);
        await(() -> rows(screen, OrderListFragment.class, 3) == 1);
        View row = row(screen, OrderListFragment.class, 3);
        row.findViewById(R.id.tv_remind).performClick();
        await(() -> order(insurance).get("reminded") != null);

        row.findViewById(R.id.tv_submit_code).performClick();
        AlertDialog codeDialog = (AlertDialog) ShadowDialog.getLatestDialog();
        first(codeDialog.getWindow().getDecorView(), EditText.class).setText("123456");
        codeDialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        await(() -> "123456".equals(order(insurance).getString("verifyCode")));

        TextView invoice = (TextView) row(screen, OrderListFragment.class, 3).findViewById(R.id.tv_invoice);
        assertEquals("开发票", invoice.getText().toString());
        invoice.performClick();
        InvoiceActivity form = Robolectric.buildActivity(InvoiceActivity.class, started(InvoiceActivity.class)).setup().get();
        assertEquals("京B54321", text(form.getWindow().getDecorView(), R.id.tv_invoice_title));
        form.findViewById(R.id.tv_submit).performClick();
        await(form::isFinishing);
        assertEquals(1, order(insurance).getIntValue("invoiceStatus"));
        await(() -> "发票申请中".equals(text(row(screen, OrderListFragment.class, 3), R.id.tv_invoice)));

        row(screen, OrderListFragment.class, 3).performClick();
        Intent detail = started(OrderDetailActivity.class);
        assertEquals(insurance, detail.getLongExtra("orderId", -1));
        assertEquals(0, detail.getIntExtra("type", -1));
    }

    /** Job 9: a broker who settles with proofs sends one from a completed order (amount and photo). */
    @Test
    public void settlementProofIsSentFromTheCompletedList() throws Exception {
        JavaLoginInfo info = JavaLoginInfo.get();
        info.getBroker().setMainType("花生好车经纪人");
        JavaLoginInfo.set(info);
        long orderId = book(quote());
        new PayApi().payOrder(String.valueOf(orderId), "offlinepay");
        OrderListActivity screen = Robolectric.buildActivity(OrderListActivity.class,
                new Intent(app(), OrderListActivity.class)).setup().get();
        showTab(screen, 3);
        await(() -> rows(screen, OrderListFragment.class, 3) == 1);
        TextView proof = (TextView) row(screen, OrderListFragment.class, 3).findViewById(R.id.tv_invoice);
        assertEquals("相关凭证", proof.getText().toString());
        proof.performClick();

        VerifyCancelActivity form = Robolectric.buildActivity(VerifyCancelActivity.class, started(VerifyCancelActivity.class)).setup().get();
        ((EditText) form.findViewById(R.id.tv_invoice_title)).setText("1200");
        // What the photo picker hands back.
        ((EnquiryContentView) form.findViewById(R.id.consult_content)).getHsUpload()
                .setNeedUpLoadImagePaths(Collections.singletonList(photo()));
        form.findViewById(R.id.tv_submit).performClick();
        await(form::isFinishing);
        JSONObject sent = order(orderId).getJSONObject("supplement");
        assertEquals("1200", sent.getString("amount"));
        assertTrue(sent.getString("content").startsWith("{\"photos\":[\"http"));
        await(() -> "凭证审核中".equals(text(row(screen, OrderListFragment.class, 3), R.id.tv_invoice)));
    }

    /**
     * Job 5: the refund list (退款单 of the bottom-bar home) files a request the platform turned
     * down under 已驳回; its detail asks again with what the refund gives back (what was paid less
     * the rebate), after which it is filed under 待退款 again.
     */
    @Test
    public void refusedRefundIsListedAndAskedAgainFromItsDetail() throws Exception {
        QuotesResponses quote = quote();
        long orderId = book(quote);
        askRefund(orderId);
        CommerceRoutes.decideRefund(broker.server, orderId, false);

        MainActivity home = refundLists();
        showTab(home, 2);
        await(() -> rows(home, RefundListFragment.class, 2) == 1);
        assertEquals("已驳回", text(row(home, RefundListFragment.class, 2), R.id.tv_order_status));
        row(home, RefundListFragment.class, 2).performClick();
        Intent detailIntent = started(OrderDetailActivity.class);
        assertEquals(1, detailIntent.getIntExtra("type", -1));

        OrderDetailActivity detail = Robolectric.buildActivity(OrderDetailActivity.class, detailIntent).setup().get();
        await(() -> "重新申请退款".equals(text(detail.getWindow().getDecorView(), R.id.tv_refund)));
        detail.findViewById(R.id.tv_refund).performClick();
        await(() -> shadowOf(app()).peekNextStartedActivity() != null);
        Intent submitIntent = started(RefundSubmitActivity.class);
        BigDecimal paid = new BigDecimal(quote.getExtra().getTotalPrice());
        assertEquals(paid.subtract(new BigDecimal(quote.getRebateAmount())).setScale(2).toPlainString(),
                ((RefundAmount) submitIntent.getSerializableExtra("amount")).getActualRefundAmount());

        RefundSubmitActivity submit = Robolectric.buildActivity(RefundSubmitActivity.class, submitIntent).setup().get();
        ((EditText) submit.findViewById(R.id.et_refund_reason)).setText("车主改约别家");
        submit.findViewById(R.id.tv_submit).performClick();
        await(submit::isFinishing);
        JSONObject refund = order(orderId).getJSONObject("refund");
        assertEquals(CommerceRoutes.REFUND_ASKED, refund.getIntValue("status"));
        assertEquals("车主改约别家", refund.getString("reason"));
        showTab(home, 1);
        await(() -> rows(home, RefundListFragment.class, 1) == 1);
    }

    /** A refund list as long as a page is fetched once: scrolled to its end, it adds nothing. */
    @Test
    public void refundListScrolledToItsEndIsNotListedTwice() throws Exception {
        for (int i = 0; i < 10; i++) {
            askRefund(book(quote()));
        }
        MainActivity home = refundLists();
        showTab(home, 1);
        await(() -> rows(home, RefundListFragment.class, 1) == 10);

        ListView list = list(home, RefundListFragment.class, 1);
        list.setSelection(list.getCount() - 1);
        View more = ((CommonListBottomView) field(page(home, RefundListFragment.class, 1), AsyncListFragment.class, "bottomView")).getBottomView();
        await(() -> rows(home, RefundListFragment.class, 1) > 10 || more.getVisibility() == View.GONE);
        assertEquals(10, rows(home, RefundListFragment.class, 1));
    }

    /**
     * Job 6: the detail of an order whose pick-up staff is assigned offers 同意送车; its QR code is
     * polled until the staff scans it, then the staff's card shows; the timeline then holds the
     * assigned staff (his card, his phone asks to call) and the hand-over (its record); 付款 goes to payment. (The quote link
     * of the timeline is QuoteVendorTest's.)
     */
    @Test
    public void orderDetailHandsOverByQrShowsTheTimelineAndPays() throws Exception {
        long orderId = book(quote());
        OrderRoutes.staffAssigned(broker.server, orderId, "李师傅", "13700000003", "110101198801015678");
        ActivityController<OrderDetailActivity> controller = Robolectric.buildActivity(OrderDetailActivity.class,
                detailIntent(orderId, "维保", OrderRoutes.ORDER_STAFF_ASSIGNED)).setup();
        OrderDetailActivity screen = controller.get();
        await(() -> "同意送车".equals(text(screen.getWindow().getDecorView(), R.id.tv_checkCar)));
        OrderDetailFragment.shareDialog.findViewById(R.id.tv_latter).performClick();
        assertFalse(screen.findViewById(R.id.tv_sendCar).isEnabled());   // 验车 waits for the staff

        screen.findViewById(R.id.tv_checkCar).performClick();
        await(() -> !CommerceRoutes.state(broker.server).qrCodes.isEmpty() && ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().isShowing());
        String qrId = CommerceRoutes.state(broker.server).qrCodes.keySet().iterator().next();
        CommerceRoutes.staffScanned(broker.server, qrId, "王师傅", "110101199001011234");
        await(() -> shadowOf(app()).peekNextStartedActivity() != null);
        CheckStaffInfoActivity card = Robolectric.buildActivity(CheckStaffInfoActivity.class,
                started(CheckStaffInfoActivity.class)).setup().get();
        assertEquals("王师傅", text(card.getWindow().getDecorView(), R.id.tv_staff_name));
        assertEquals("************011234", text(card.getWindow().getDecorView(), R.id.tv_staff_idCard));

        await(() -> flowView(screen, "技师接车", R.id.tv_flow_hint_with_action) != null);
        flowView(screen, "技师接车", R.id.tv_flow_hint_with_action).performClick();
        Intent recordIntent = started(OrderFlowInfoActivity.class);
        assertEquals("接车信息", recordIntent.getStringExtra("title"));
        OrderFlowInfoActivity record = Robolectric.buildActivity(OrderFlowInfoActivity.class, recordIntent).setup().get();
        assertEquals("暂无", text(record.getWindow().getDecorView(), R.id.tv_desc));
        flowView(screen, "指派技师", R.id.tv_staff_detail).performClick();
        StaffInfoActivity staff = Robolectric.buildActivity(StaffInfoActivity.class, started(StaffInfoActivity.class)).setup().get();
        assertEquals("李师傅", text(staff.getWindow().getDecorView(), R.id.tv_staff_name));
        flowView(screen, "指派技师", R.id.tv_staff_phone).performClick();
        assertEquals("将拨打电话：13700000003", text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), android.R.id.message));

        screen.findViewById(R.id.tv_pay).performClick();
        await(() -> shadowOf(app()).peekNextStartedActivity() != null);
        Intent pay = started(ToPayActivity.class);
        assertEquals(String.valueOf(orderId), pay.getStringExtra("orderId"));
        assertEquals(order(orderId).getString("branchPrice"), pay.getStringExtra("amount"));
    }

    /**
     * Job 6: a boutique order's detail shares to WeChat (recorded on coming back), calls the shop
     * from the order information, and cancels with a reason.
     */
    @Test
    public void boutiqueOrderDetailSharesCallsTheShopAndCancels() throws Exception {
        long orderId = bookBoutique();
        ActivityController<OrderDetailActivity> controller = Robolectric.buildActivity(OrderDetailActivity.class,
                detailIntent(orderId, "精品", CommerceRoutes.ORDER_NEW)).setup();
        // shareDialog is static (an earlier test's can still be showing): wait for this order's, bound with ll_jingpin.
        await(() -> controller.get().findViewById(R.id.ll_jingpin).getVisibility() == View.VISIBLE
                && OrderDetailFragment.shareDialog != null && OrderDetailFragment.shareDialog.isShowing());
        OrderDetailFragment.shareDialog.findViewById(R.id.tv_share_now).performClick();
        Dialog sheet = ShadowDialog.getLatestDialog();
        sheet.findViewById(R.id.ll_share_wechat).performClick();
        // Off to WeChat and back without resuming: the share is recorded.
        controller.pause().stop();
        controller.restart();
        await(() -> order(orderId).getBooleanValue("share"));
        controller.resume();
        OrderDetailActivity screen = controller.get();

        await(() -> fragment(screen, OrderInfoFragment.class) != null
                && fragment(screen, OrderInfoFragment.class).getView().findViewById(R.id.fl_tel).hasOnClickListeners());
        fragment(screen, OrderInfoFragment.class).getView().findViewById(R.id.fl_tel).performClick();
        ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        await(() -> shadowOf(app()).peekNextStartedActivity() != null);
        Intent call = started(null);
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:" + vendorPhone(orderId), call.getDataString());

        assertEquals(View.VISIBLE, screen.findViewById(R.id.ll_jingpin).getVisibility());
        screen.findViewById(R.id.tv_cancel).performClick();
        Dialog cancel = ShadowDialog.getLatestDialog();
        ((EditText) cancel.findViewById(R.id.et_cancel_reason)).setText("车主不要了");
        cancel.findViewById(R.id.tv_sure).performClick();
        await(() -> order(orderId).getIntValue("status") == CommerceRoutes.ORDER_CANCEL);
        assertEquals("车主不要了", order(orderId).getString("cancelReason"));
    }

    /** VIN format: 17 characters without I, O and Q. */
    @Test
    public void vinFormat() {
        assertTrue(VinActivity.isValidVin("LSVAU2180N2183294"));
        assertFalse(VinActivity.isValidVin("LSVAU2180N218329"));
        assertFalse(VinActivity.isValidVin("LSVAU2180N21832IO"));
    }

    // ------------------------------------------------------------------ orders as booked

    public static QuotesResponses quote() throws Exception {
        CarInfo car = new CarInfo();
        car.setCarNo("京A12345");
        car.setBrandName("示例品牌");
        ServiceData service = new ServiceData();
        service.setName("大保养");
        service.setNum(1);
        long enquiryId = new EnquiryApi().createEnquiryWithLocation("维保", car, new ArrayList<String>(),
                Collections.singletonList(service), "保养", "116.45", "39.93", null).getId();
        return new QuoteApi().listQuotes(enquiryId, "totalPrice").get(0);
    }

    /** The order is paid, then its refund asked. */
    private static void askRefund(long orderId) throws Exception {
        new PayApi().payOrder(String.valueOf(orderId), "offlinepay");
        RefundSubmitBean request = new RefundSubmitBean();
        request.setOrderId(orderId);
        request.setReason("不需要了");
        new OrderApi().submitRefund(request);
    }

    /** The bottom-bar home on its refund lists (退款单). */
    private static MainActivity refundLists() throws Exception {
        // The city the broker picked on the home screen (its label needs a known city).
        PreferenceUtils.putString("GYK", "cityCode", "110000");
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        home.switchTab(999);
        await(() -> page(home, RefundListFragment.class, 0) != null);
        return home;
    }

    public static long book(QuotesResponses quote) throws Exception {
        CreateOrderForm form = new CreateOrderForm();
        form.setQuoteId(quote.getMain().getId());
        form.setVendorId(quote.getMain().getVendorId());
        form.setOrderType(quote.getMain().getQuoteType());
        form.setAppointInfo(appointment());
        return new OrderApi().createOrder(form);
    }

    private static OrderAppointEntity appointment() {
        OrderAppointEntity appoint = new OrderAppointEntity();
        appoint.setAppointTime(System.currentTimeMillis() + 3600000L);
        appoint.setLocation("北京市朝阳区");
        appoint.setFullName("车主");
        appoint.setPhone("13900000002");
        return appoint;
    }

    /** An insurance order booked from an insurer's quote and paid in Alipay. */
    private long bookPaidInsurance() throws Exception {
        QuotesResponses quote = new QuoteApi().listQuotes(broker.insuranceEnquiry(), "totalPrice").get(0);
        CreateOrderForm form = new CreateOrderForm();
        form.setQuoteId(quote.getMain().getId());
        form.setOrderType("保险");
        form.setAppointInfo(appointment());
        long orderId = new OrderApi().createOrder(form);
        new PayApi().payOrder(String.valueOf(orderId), "alipay");
        List<JSONObject> payments = CommerceRoutes.payments(broker.server);
        CommerceRoutes.paymentNotified(broker.server, payments.get(payments.size() - 1).getString("orderNumber"));
        return orderId;
    }

    /** A boutique order (精品) of the first goods offer, as BoutiqueFragment and the appointment send it. */
    private static long bookBoutique() throws Exception {
        Boutique boutique = new Boutique();
        boutique.setSellType("精品");
        boutique.setRefIdList(Collections.singletonList(
                new OrderApi().getServiceGoods("精品", "").get(0).getVendorServiceList().get(0).getId()));
        CreateOrderForm form = new CreateOrderForm();
        form.setOrderType("精品");
        form.setBoutique(boutique);
        form.setAppointInfo(appointment());
        return new OrderApi().createOrder(form);
    }

    private JSONObject order(long id) {
        return CommerceRoutes.state(broker.server).orders.get(id);
    }

    private String vendorPhone(long orderId) throws Exception {
        return new cn.solnetro.base.order.api.OrderApi().getOrderDetails(orderId).getVendor().getLinkPhone();
    }

    /** The detail as the order list opens it (OrderDetailActivity.start). */
    private static Intent detailIntent(long orderId, String orderType, int status) {
        return new Intent(app(), OrderDetailActivity.class).putExtra("orderId", orderId)
                .putExtra("orderType", orderType).putExtra("status", status).putExtra("type", 0);
    }

    private static String photo() throws Exception {
        File file = new File(app().getCacheDir(), "proof.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file.getAbsolutePath();
    }

    // ------------------------------------------------------------------ the screens

    private static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Runs the main looper and its clock (the QR poll waits 3 s) until the condition holds. */
    private static void await(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            if (condition.call()) {
                return;
            }
            Thread.sleep(20);
        }
        throw new AssertionError("timed out");
    }

    /** The next screen started (of the given class, when one is given). */
    private static Intent started(Class<? extends Activity> type) {
        Intent next = shadowOf(app()).getNextStartedActivity();
        if (type != null) {
            assertEquals(type.getName(), next.getComponent().getClassName());
        }
        return next;
    }

    private static Object field(Object o, Class<?> c, String name) {
        try {
            if (!c.isInstance(o)) return "-";
            java.lang.reflect.Field f = c.getDeclaredField(name);
            f.setAccessible(true);
            return f.get(o);
        } catch (Exception e) {
            return e.toString();
        }
    }

    /** Swipes the tab host to a tab; Robolectric draws no frames, so the pager's scroll frames are run here. */
    private static void showTab(FragmentActivity screen, int index) throws Exception {
        ViewPager pager = (ViewPager) screen.findViewById(R.id.view_pager);
        pager.setCurrentItem(index);
        await(() -> {
            pager.computeScroll();
            return pager.getScrollX() == index * pager.getWidth();
        });
        ((Runnable) field(pager, ViewPager.class, "mEndScrollRunnable")).run();
    }

    private static <T extends Fragment> T fragment(FragmentActivity screen, Class<T> type) {
        for (Fragment f : fragments(screen.getSupportFragmentManager())) {
            if (type.isInstance(f) && f.getView() != null) {
                return type.cast(f);
            }
        }
        return null;
    }

    /** The list page of a tab host showing the given status tab. */
    private static Fragment page(FragmentActivity screen, Class<? extends Fragment> type, int status) {
        for (Fragment f : fragments(screen.getSupportFragmentManager())) {
            if (type.isInstance(f) && f.getView() != null && f.getArguments().getInt("status") == status) {
                return f;
            }
        }
        return null;
    }

    private static List<Fragment> fragments(FragmentManager manager) {
        List<Fragment> all = new ArrayList<>();
        for (Fragment f : manager.getFragments()) {
            if (f != null && f.isAdded()) {
                all.add(f);
                all.addAll(fragments(f.getChildFragmentManager()));
            }
        }
        return all;
    }

    private static ListView list(FragmentActivity screen, Class<? extends Fragment> type, int status) {
        Fragment page = page(screen, type, status);
        return page == null ? null : first(page.getView(), ListView.class);
    }

    private static int rows(FragmentActivity screen, Class<? extends Fragment> type, int status) {
        ListView list = list(screen, type, status);
        if (list == null || list.getAdapter() == null) {
            return -1;
        }
        return list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }

    private static View row(FragmentActivity screen, Class<? extends Fragment> type, int status) {
        ListView list = list(screen, type, status);
        return list.getAdapter().getView(list.getHeaderViewsCount(), null, list);
    }

    /** A view of the timeline entry of that name (its link, its staff card). */
    private static View flowView(FragmentActivity screen, String name, int id) {
        OrderFlowFragment flow = fragment(screen, OrderFlowFragment.class);
        ListView list = flow == null ? null : first(flow.getView(), ListView.class);
        if (list == null || list.getAdapter() == null) {
            return null;
        }
        for (int i = list.getHeaderViewsCount(); i < list.getAdapter().getCount(); i++) {
            View item = list.getAdapter().getView(i, null, list);
            if (name.equals(text(item, R.id.tv_flow_name))) {
                return item.findViewById(id);
            }
        }
        return null;
    }

    private static String text(View root, int id) {
        View v = root.findViewById(id);
        return v == null ? null : ((TextView) v).getText().toString();
    }

    private static <T extends View> T first(View root, Class<T> type) {
        if (type.isInstance(root)) {
            return type.cast(root);
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = first(((ViewGroup) root).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
