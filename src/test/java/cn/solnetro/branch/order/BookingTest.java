package cn.solnetro.branch.order;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.baidu.mapapi.map.MapPoi;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.model.LatLng;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

import cn.callalin.android.core.utils.PreferenceUtils;
import cn.solnetro.base.common.activity.SelectImageActivity;
import cn.solnetro.base.common.activity.SelectMapLocationActivity;
import cn.solnetro.base.common.bean.ServiceData;
import cn.solnetro.base.common.helper.BroadcastHelper;
import cn.solnetro.base.enquiry.activity.EnquiryDetailActivity;
import cn.solnetro.base.enquiry.api.EnquiryApi;
import cn.solnetro.base.enquiry.bean.InsuranceEnquiryData;
import cn.solnetro.base.enquiry.bean.QuotesResponses;
import cn.solnetro.base.enquiry.bean.UsedCarEnquiryForm;
import cn.solnetro.base.enquiry.bean.VendorEntity;
import cn.solnetro.base.order.activity.OrderAddProjectActivity;
import cn.solnetro.base.order.bean.CarInfo;
import cn.solnetro.base.order.refactor.OrderAppointEntity;
import cn.solnetro.base.quote.api.QuoteApi;
import cn.solnetro.branch.R;
import cn.solnetro.branch.common.activity.InsuranceCoverBranchActivity;
import cn.solnetro.branch.common.activity.PlateActivity;
import cn.solnetro.branch.common.activity.VinActivity;
import cn.solnetro.branch.common.view.NewPlateView;
import cn.solnetro.branch.common.view.PlateView;
import cn.solnetro.branch.login.bean.JavaLoginInfo;
import cn.solnetro.branch.order.activity.AppointmentInfoActivity;
import cn.solnetro.branch.insurance.EnquirySteps;
import cn.solnetro.branch.order.activity.AppointmentInsuranceInfoActivity;
import cn.solnetro.branch.order.activity.AppointmentSuccessActivity;
import cn.solnetro.branch.order.activity.InsuranceOrderActivity;
import cn.solnetro.branch.order.activity.OrderDetailActivity;
import cn.solnetro.branch.order.api.OrderApi;
import cn.solnetro.branch.order.insurance.InsuranceQuoteFragment;
import cn.solnetro.branch.pay.activity.ToPayActivity;
import cn.solnetro.branch.quote.activity.QuoteActivity;
import cn.solnetro.branch.quote.bean.CreateOrderForm;
import stubs.server.routes.BaseRoutes;
import stubs.server.routes.CommerceRoutes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static cn.solnetro.branch.MainLooperWaits.waitFor;

/**
 * Booking an order through the screens: the appointment from a quote, the insurance documents, the
 * accident-claim orders, added service items, plate and VIN entry, the used-car consult detail.
 */
@RunWith(RobolectricTestRunner.class)
public class BookingTest {

    private CommerceBroker broker;

    @Before
    public void setUp() {
        broker = CommerceBroker.signIn("123456");
        // Sign-in leaves the person behind the account in the login info too.
        JavaLoginInfo info = JavaLoginInfo.get();
        JavaLoginInfo.UserBean user = new JavaLoginInfo.UserBean();
        user.setId(broker.id());
        user.setFullName("测试经纪人");
        user.setPhone("13900000001");
        info.setUser(user);
        JavaLoginInfo.set(info);
    }

    /**
     * Job 1: from the chosen quote, time, the place from the map, pick-up by tow truck with its fee,
     * a personal invoice and the owner's phone; the order is created and the success screen shows it.
     */
    @Test
    public void appointmentIsBookedAndShownOnTheSuccessScreen() throws Exception {
        Intent booking = quoteBooking(maintenanceEnquiry());
        final Activity screen = Robolectric.buildActivity(AppointmentInfoActivity.class, booking).setup().get();
        // Today's restricted plate endings for the broker's city.
        List<String> endings = waitForPlateLimit(screen);
        TextView limit = (TextView) screen.findViewById(R.id.tv_forbid_no);
        assertEquals(endings.isEmpty() ? View.GONE : View.VISIBLE, limit.getVisibility());
        if (!endings.isEmpty()) {
            assertEquals("今日限行尾号：" + endings, limit.getText().toString());
        }

        pickTime(screen);
        String time = text(screen, R.id.tv_appointment_time);
        assertTrue(time, time.matches("\\d{4}-\\d{2}-\\d{2} \\d{2}:\\d{2}:\\d{2}"));
        pickPlace(screen, "北京市朝阳区示例路9号");
        assertEquals("北京市朝阳区示例路9号", text(screen, R.id.tv_appointment_address));
        pickDelivery(screen, "单程拖车");
        String fee = text(screen, R.id.tv_drive_price).replaceAll("[^0-9.]", "");

        ((EditText) screen.findViewById(R.id.et_user_phone)).setText("13900000003");
        ((CheckBox) screen.findViewById(R.id.cb_need_invoice)).setChecked(true);
        ((CheckBox) screen.findViewById(R.id.cb_agree)).setChecked(true);
        screen.findViewById(R.id.tv_submit).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_real_submit).performClick();
        Intent success = waitForStarted(screen, AppointmentSuccessActivity.class);

        JSONObject order = new ArrayList<>(CommerceRoutes.state(broker.server).orders.values()).get(0);
        assertEquals("单程拖车", order.getString("transportType"));
        assertEquals(fee, order.getString("transportFee"));
        JSONObject appoint = order.getJSONObject("appointInfo");
        assertEquals("北京市朝阳区示例路9号", appoint.getString("location"));
        assertEquals("测试经纪人", appoint.getString("fullName"));
        assertEquals("13900000003", appoint.getString("userPhone"));
        JSONObject invoice = JSON.parseObject(order.getString("invoice"));
        assertEquals("普通发票", invoice.getString("type"));
        assertEquals("京A12345", invoice.getString("content"));

        assertEquals(order.getLongValue("id"), success.getLongExtra("orderId", -1));
        Activity shown = Robolectric.buildActivity(AppointmentSuccessActivity.class, success).setup().get();
        assertEquals("京A12345", text(shown, R.id.tv_carNo));
        assertEquals("北京市朝阳区示例路9号", text(shown, R.id.tv_address));
        assertEquals(time, text(shown, R.id.tv_time));
        assertTrue(text(shown, R.id.tv_trips).contains(fee));
    }

    /** The appointment is refused, one reason at a time, until time, place, pick-up, agreement and owner phone are given. */
    @Test
    public void appointmentNeedsTimePlacePickUpAgreementAndOwnerPhone() throws Exception {
        Activity screen = Robolectric.buildActivity(AppointmentInfoActivity.class, quoteBooking(maintenanceEnquiry())).setup().get();
        waitForPlateLimit(screen);   // a restricted plate's toast comes with it, not among the refusals
        assertEquals("您必须选择一个预约时间", submitRefused(screen));
        pickTime(screen);
        assertEquals("您必须填写预约地点", submitRefused(screen));
        pickPlace(screen, "北京市朝阳区示例路9号");
        assertEquals("您必须选择取送服务", submitRefused(screen));
        pickDelivery(screen, "自行取送");
        assertEquals("请同意《橙子养车经纪人协议》", submitRefused(screen));
        ((CheckBox) screen.findViewById(R.id.cb_agree)).setChecked(true);
        assertEquals("您必须填写车主电话", submitRefused(screen));
        assertTrue(CommerceRoutes.state(broker.server).orders.isEmpty());
    }

    /**
     * On a phone-size screen the booking goes from the quote to the order detail with taps on views
     * that are shown with a size: the quote labels read dark, 预约, the time row with its date and time
     * wheels, the place and tow rows, the owner's phone, the agreement, 提交订单, the confirm dialog's
     * 提交订单, then 查看订单. The order holds the time picked.
     */
    @Test
    @Config(qualifiers = "w320dp-h470dp")
    public void bookingFromAQuoteToTheOrderDetailIsTappedOnAPhoneSizeScreen() throws Exception {
        Activity quotes = quotes(maintenanceEnquiry());
        frames();
        View row = ((RecyclerView) quotes.findViewById(R.id.rv_content)).getChildAt(0);
        assertDark((TextView) row.findViewById(R.id.cb_plan_name));
        assertDark((TextView) row.findViewById(R.id.cb_appoint));
        tap(quotes.findViewById(R.id.tv_next_step), true);

        final Activity screen = Robolectric.buildActivity(AppointmentInfoActivity.class,
                shadowOf(quotes).getNextStartedActivity()).setup().get();
        String time = pickTimeByTaps(screen);
        pickPlace(screen, "北京市朝阳区示例路9号", true);
        pickDelivery(screen, "单程拖车", true);
        tap(screen.findViewById(R.id.et_user_phone), true);
        ((EditText) screen.findViewById(R.id.et_user_phone)).setText("13900000003");
        tap(screen.findViewById(R.id.cb_agree), true);
        tap(screen.findViewById(R.id.tv_submit), true);
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.tv_real_submit), true);

        Activity success = Robolectric.buildActivity(AppointmentSuccessActivity.class,
                waitForStarted(screen, AppointmentSuccessActivity.class)).setup().get();
        tap(success.findViewById(R.id.tv_toOrderDetail), true);
        Intent detail = shadowOf(success).getNextStartedActivity();
        final JSONObject order = new ArrayList<>(CommerceRoutes.state(broker.server).orders.values()).get(0);
        assertEquals("北京市朝阳区示例路9号", order.getJSONObject("appointInfo").getString("location"));
        assertEquals(time, new SimpleDateFormat("yyyy-MM-dd HH:mm").format(order.getJSONObject("appointInfo").getLongValue("appointTime")));
        assertEquals(OrderDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(order.getLongValue("id"), detail.getLongExtra("orderId", -1));
        final Activity shown = Robolectric.buildActivity(OrderDetailActivity.class, detail).setup().get();
        waitFor(() -> shown.findViewById(R.id.tv_orderId) != null
                && ("订单编号：" + order.getString("code")).equals(text(shown, R.id.tv_orderId)));
    }

    /** A quick swipe on the pick-up wheel takes the way its middle row shows once the wheel stops. */
    @Test
    @Config(qualifiers = "w320dp-h470dp")
    public void flungDeliveryWheelTakesTheWayItsMiddleRowShows() throws Exception {
        Activity screen = Robolectric.buildActivity(AppointmentInfoActivity.class, quoteBooking(maintenanceEnquiry())).setup().get();
        pickPlace(screen, "北京市朝阳区示例路9号", true);
        Dialog dialog = deliveryWheel(screen, true);
        ViewGroup wheel = (ViewGroup) dialog.findViewById(R.id.wheel_view_wv);
        shown(wheel);
        View root = wheel.getRootView();
        int[] at = new int[2];
        wheel.getLocationInWindow(at);
        float x = at[0] + wheel.getWidth() / 2f;
        long t = SystemClock.uptimeMillis();
        root.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, at[1] + wheel.getHeight() * 0.9f, 0));
        for (int i = 1; i <= 4; i++) {
            root.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, i == 4 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE,
                    x, at[1] + wheel.getHeight() * (0.9f - i * 0.1f), 0));
        }
        draw(root, 40);
        ViewGroup rows = (ViewGroup) wheel.getChildAt(0);
        // Two blank rows stand above the first way (the wheel's offset).
        TextView middle = (TextView) rows.getChildAt(wheel.getScrollY() / rows.getChildAt(0).getHeight() + 2);
        tap(dialog.findViewById(R.id.sure), true);
        assertEquals(middle.getText().toString(), text(screen, R.id.tv_appointment_delivery_service));
    }

    /** Job 2: the insurance documents are photographed and uploaded, the order is created, payment opens. */
    @Test
    public void insuranceDocumentsAreUploadedAndTheOrderGoesOnToPayment() throws Exception {
        InsuranceEnquiryData data = new InsuranceEnquiryData();
        data.setCarNo("京B54321");
        data.setIntention("商业险");
        data.setCustomerType("个人");
        data.setPayPassword(CommerceRoutes.passwordHash("123456", broker.id()));
        long enquiryId = new cn.solnetro.branch.api.EnquiryApi().createInsuranceEnquiry(data).getId();
        long again = new cn.solnetro.branch.api.EnquiryApi().createInsuranceEnquiry(data).getId();
        Intent booking = quoteBooking(enquiryId);
        assertEquals(AppointmentInsuranceInfoActivity.class.getName(), booking.getComponent().getClassName());
        Activity screen = submitInsuranceDocuments(booking);
        Intent pay = waitForStarted(screen, ToPayActivity.class);

        JSONObject order = new ArrayList<>(CommerceRoutes.state(broker.server).orders.values()).get(0);
        assertEquals("保险", order.getString("orderType"));
        assertEquals(String.valueOf(order.getLongValue("id")), pay.getStringExtra("orderId"));
        assertEquals(booking.getStringExtra("totalPrice"), pay.getStringExtra("amount"));
        assertEquals("13900000004", order.getJSONObject("appointInfo").getString("phone"));
        assertEquals("owner@mail.example", order.getJSONObject("appointInfo").getString("email"));
        JSONObject content = order.getJSONObject("orderContent");
        assertEquals(4, content.getJSONArray("imgIntro").size());
        List<String> groups = new ArrayList<>();
        for (Object o : content.getJSONArray("imgIntroList")) {
            groups.add(((JSONObject) o).getString("group"));
            assertNotNull(BaseRoutes.image(broker.server, ((JSONObject) o).getString("imageUrl")));
        }
        assertEquals(java.util.Arrays.asList("驾驶证", "驾驶证", "身份证", "身份证"), groups);

        // A second insurance order for the car, while this one is open, is refused; 去查看 opens this one.
        Activity second = submitInsuranceDocuments(quoteBooking(again));
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.tv_go_check) != null);
        assertEquals("车辆京B54321已有未完成的保险订单", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_des)).getText().toString());
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_go_check).performClick();
        assertEquals(order.getLongValue("id"), waitForStarted(second, OrderDetailActivity.class).getLongExtra("orderId", -1));
    }

    /** The insurance booking screen of the intent, its documents photographed, the owner's phone and mail typed, sent. */
    private static Activity submitInsuranceDocuments(Intent booking) throws Exception {
        final Activity screen = Robolectric.buildActivity(AppointmentInsuranceInfoActivity.class, booking).setup().get();
        // A personal customer shows the ID card section.
        waitFor(() -> screen.findViewById(R.id.fl_person_info).getVisibility() == View.VISIBLE
                && screen.findViewById(R.id.fl_three_info).getVisibility() == View.GONE);
        for (int id : new int[]{R.id.iv_driver_main, R.id.iv_driver_other, R.id.iv_idcard_main, R.id.iv_idcard_other}) {
            pickPhoto(screen.findViewById(id).findViewById(R.id.iv_content), photo());
        }
        ((EditText) screen.findViewById(R.id.et_phone)).setText("13900000004");
        ((EditText) screen.findViewById(R.id.et_mail)).setText("owner@mail.example");
        screen.findViewById(R.id.tv_submit).performClick();
        return screen;
    }

    /**
     * Job 3: an accident claim paid by the insurer: plate, insurer picked, photos; the shop is
     * chosen and the appointment books the claim order.
     */
    @Test
    public void accidentClaimIsBookedWithTheChosenInsurerAndShop() throws Exception {
        final Activity screen = Robolectric.buildActivity(InsuranceOrderActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), InsuranceOrderActivity.class)).setup().get();
        waitFor(() -> broker.server.log.contains("/api/open/vendor-insurance-compensation/get-insurance-company.htm"));
        enterPlate(screen.findViewById(R.id.fl_car_plate), "123456");
        assertEquals("京123456", ((NewPlateView) screen.findViewById(R.id.pv_plate)).getPlate());
        pickInsurer(screen, 1, "示例人保");
        pickPhoto(screen.findViewById(R.id.iv_add), photo());
        ((EditText) screen.findViewById(R.id.et_consult_content)).setText("左前门刮擦");
        screen.findViewById(R.id.tv_submit).performClick();
        Intent shops = waitForStarted(screen, InsuranceCoverBranchActivity.class);

        final Activity shopScreen = Robolectric.buildActivity(InsuranceCoverBranchActivity.class, shops).setup().get();
        final ListView list = (ListView) shopScreen.findViewById(R.id.lv_vendors);
        waitFor(() -> list.getAdapter().getCount() > 0);
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        Intent booking = shadowOf(shopScreen).getNextStartedActivity();
        assertEquals(AppointmentInfoActivity.class.getName(), booking.getComponent().getClassName());

        final Activity appointment = Robolectric.buildActivity(AppointmentInfoActivity.class, booking).setup().get();
        pickTime(appointment);
        pickPlace(appointment, "北京市朝阳区示例路9号");
        pickDelivery(appointment, "代驾往返");
        ((EditText) appointment.findViewById(R.id.et_user_phone)).setText("13900000003");
        ((CheckBox) appointment.findViewById(R.id.cb_agree)).setChecked(true);
        appointment.findViewById(R.id.tv_submit2).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_real_submit).performClick();
        waitForStarted(appointment, AppointmentSuccessActivity.class);

        JSONObject order = new ArrayList<>(CommerceRoutes.state(broker.server).orders.values()).get(0);
        assertEquals("直赔", order.getString("orderType"));
        assertEquals("技师取送", order.getString("transportType"));
        assertEquals("京123456", order.getJSONObject("carInfo").getString("carNo"));
        assertEquals(((VendorEntity) list.getAdapter().getItem(0)).getId(), order.getLong("vendorId"));
        JSONObject content = order.getJSONObject("orderContent");
        assertEquals("示例人保", content.getString("insuranceCompany"));
        assertEquals("左前门刮擦", content.getString("textIntro"));
        assertNotNull(BaseRoutes.image(broker.server, content.getJSONArray("imgIntro").getString(0)));
    }

    /** Job 3: the claim-quote order (任性): plate, insurer and photos go on to the appointment. */
    @Test
    public void claimQuoteOrderGoesOnToTheAppointment() throws Exception {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        host.getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, new InsuranceQuoteFragment()).commitNow();
        waitFor(() -> broker.server.log.contains("/api/open/insurance-rebate/all-Insurance-company.htm"));
        idle();
        enterPlate(host.findViewById(R.id.fl_car_plate), "654321");
        pickInsurer(host, 0, "示例财险");
        String photo = photo();
        pickPhoto(host.findViewById(R.id.iv_add), photo);
        host.findViewById(R.id.tv_submit).performClick();
        Intent booking = waitForStarted(host, AppointmentInfoActivity.class);

        CreateOrderForm form = (CreateOrderForm) booking.getSerializableExtra("form");
        assertEquals("任性", form.getOrderType());
        assertEquals("京654321", booking.getStringExtra("carNo"));
        assertEquals("示例财险", form.getOrderContent().getInsuranceCompany());
        assertNotNull(BaseRoutes.image(broker.server, form.getOrderContent().getImgIntro().get(0)));
    }

    /** Job 7: a catalogue item of the shop is ticked and priced, its sale price computed, and added to the order. */
    @Test
    public void serviceItemIsAddedToTheOrder() throws Exception {
        QuotesResponses quote = new QuoteApi().listQuotes(maintenanceEnquiry(), "totalPrice").get(0);
        CreateOrderForm form = new CreateOrderForm();
        form.setQuoteId(quote.getMain().getId());
        form.setVendorId(quote.getMain().getVendorId());
        form.setOrderType(quote.getMain().getQuoteType());
        OrderAppointEntity appoint = new OrderAppointEntity();
        appoint.setAppointTime(System.currentTimeMillis() + 3600000L);
        appoint.setLocation("北京市朝阳区");
        appoint.setPhone("13900000002");
        form.setAppointInfo(appoint);
        final long orderId = new OrderApi().createOrder(form);

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), OrderAddProjectActivity.class)
                .putExtra("order", orderId).putExtra("VendorId", (long) quote.getMain().getVendorId());
        final Activity screen = Robolectric.buildActivity(OrderAddProjectActivity.class, intent).setup().get();
        final RecyclerView list = (RecyclerView) screen.findViewById(R.id.rv_add_project);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0);
        layout(list);
        final View row = list.getChildAt(0);
        String name = ((TextView) row.findViewById(R.id.tv_add_project_name)).getText().toString();
        row.findViewById(R.id.ll_add_prohect_choose).performClick();
        ((EditText) row.findViewById(R.id.et_add_project_prise)).setText("100");
        row.findViewById(R.id.tv_add_project_auto).performClick();
        // The shop's price plus the broker's share on top.
        JSONObject order = CommerceRoutes.state(broker.server).orders.get(orderId);
        final String sale = new java.math.BigDecimal("100").add(new java.math.BigDecimal("100").multiply(new java.math.BigDecimal(order.getString("rebateRate"))))
                .setScale(2, java.math.RoundingMode.HALF_UP).toPlainString();
        waitFor(() -> sale.equals(((TextView) layout(list).getChildAt(0).findViewById(R.id.tv_add_project_auto)).getText().toString()));

        final List<Long> refreshed = new ArrayList<>();
        BroadcastHelper.getManager().registerOnce(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent i) {
                refreshed.add(i.getLongExtra("addProjectOrderId", -1));
            }
        }, "order_detail_refresh");
        screen.findViewById(R.id.btn_add_prohect_commit).performClick();
        waitFor(screen::isFinishing);
        idle();

        JSONObject added = order.getJSONArray("addedServices").getJSONObject(0);
        assertEquals(name, added.getString("productName"));
        assertEquals("100", added.getString("vendorPrice"));
        assertEquals(java.util.Collections.singletonList(orderId), refreshed);
    }

    /**
     * Job 8: a plate typed on the plate keyboard comes back to the plate view; a VIN typed on the
     * VIN screen comes back to the plate-or-VIN view. Only the partner brokers may use a VIN.
     */
    @Test
    public void plateAndVinAreEnteredAndComeBack() throws Exception {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        PlateView plateView = new PlateView(host);
        PreferenceUtils.putString("cityInfo", "cityShortName", "京");
        plateView.findViewById(R.id.fl_plate).performClick();
        Intent start = shadowOf(host).getNextStartedActivity();
        assertEquals(PlateActivity.class.getName(), start.getComponent().getClassName());
        PlateActivity keyboard = Robolectric.buildActivity(PlateActivity.class, start).setup().get();
        for (String key : new String[]{"1", "2", "3", "4", "5", "6", "7"}) {
            clickText(layout(keyboard.findViewById(R.id.rv_num_plate)), key);
        }
        assertEquals("京123456", text(keyboard, R.id.tv_plate));   // seven characters at most
        keyboard.findViewById(R.id.tv_del_plate).performClick();
        clickText(layout(keyboard.findViewById(R.id.rv_num_plate)), "9");
        keyboard.findViewById(R.id.tv_submit).performClick();
        idle();
        assertEquals("京123459", plateView.getPlate());

        // A broker who isn't a partner is kept to plates.
        NewPlateView ordinary = new NewPlateView(host);
        ordinary.findViewById(R.id.rb_vin).performClick();
        assertTrue(ordinary.isPlateChecked());

        JavaLoginInfo info = JavaLoginInfo.get();
        info.getBroker().setMainType("花生好车经纪人");
        JavaLoginInfo.set(info);
        NewPlateView either = new NewPlateView(host);
        either.findViewById(R.id.rb_vin).performClick();
        assertTrue(!either.isPlateChecked() && either.findViewById(R.id.fl_car_vin).getVisibility() == View.VISIBLE);
        either.findViewById(R.id.fl_car_vin).performClick();
        start = shadowOf(host).getNextStartedActivity();
        assertEquals(VinActivity.class.getName(), start.getComponent().getClassName());
        VinActivity vinScreen = Robolectric.buildActivity(VinActivity.class, start).setup().get();
        EditText vin = (EditText) vinScreen.findViewById(R.id.et_vin);
        vin.setText("LSVAU2180N218329");
        vinScreen.findViewById(R.id.tv_submit).performClick();
        idle();
        assertTrue(!vinScreen.isFinishing() && either.getVin() == null);
        vin.setText("lsvau2180n2183294");
        vinScreen.findViewById(R.id.tv_submit).performClick();
        idle();
        assertEquals("LSVAU2180N2183294", either.getVin());
    }

    /** Job 8, keys: with no plate yet the keyboard types a province, then a letter, then digits. */
    @Test
    public void plateKeyboardTypesProvinceLetterAndDigits() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        PlateView plateView = new PlateView(host);
        plateView.findViewById(R.id.fl_plate).performClick();
        PlateActivity keyboard = Robolectric.buildActivity(PlateActivity.class, shadowOf(host).getNextStartedActivity()).setup().get();
        clickText(layout(keyboard.findViewById(R.id.rv_city_plate)), "京");
        clickText(layout(keyboard.findViewById(R.id.rv_city_plate)), "A");
        for (String key : new String[]{"1", "2", "3", "4", "5"}) {
            clickText(layout(keyboard.findViewById(R.id.rv_num_plate)), key);
        }
        keyboard.findViewById(R.id.tv_submit).performClick();
        idle();
        assertEquals("京A12345", plateView.getPlate());
    }

    /** Job 10: a used-car enquiry's detail shows the car, its dates, mileage, history and consult text. */
    @Test
    public void usedCarConsultDetailShowsTheEnquiry() throws Exception {
        Calendar board = Calendar.getInstance();
        board.set(2016, Calendar.MARCH, 8, 0, 0, 0);
        UsedCarEnquiryForm form = new UsedCarEnquiryForm();
        form.setCarNo("京C11111");
        form.setContent("车况良好");
        form.setBrandId(1L);
        form.setBrand("示例品牌");
        form.setSeriesId(2L);
        form.setSeries("示例车系");
        form.setModelId(3L);
        form.setModel("2016款");
        form.setBoardDate(board.getTimeInMillis());
        form.setMileage(52000);
        form.setLooksImageList(java.util.Arrays.asList("http://img.example/a.jpg", "http://img.example/b.jpg"));
        form.setConsoleImageList(Collections.singletonList("http://img.example/c.jpg"));
        form.setTransferCount(1);
        form.setAttribute(5);   // flood and all services at the 4S shop
        form.setUseType("非营运");
        form.setInsuranceExpiredDate(board.getTimeInMillis());
        form.setAnnualExpiredDate(board.getTimeInMillis());
        form.setOwnerType("个人");
        form.setCityCode("110100");
        form.setPayPassword(CommerceRoutes.passwordHash("123456", broker.id()));
        long id = new cn.solnetro.branch.api.EnquiryApi().createUsedCarEnquiry(form).getId();

        EnquiryDetailActivity.startWithReminder(id, true);
        Intent start = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        final Activity screen = Robolectric.buildActivity(EnquiryDetailActivity.class, start).setup().get();
        waitFor(() -> screen.findViewById(R.id.tv_used_mileage) != null);
        assertEquals("示例品牌示例车系2016款", text(screen, R.id.tv_car_series));
        assertEquals("2016-03-08", text(screen, R.id.tv_register_date));
        assertEquals("52000公里", text(screen, R.id.tv_used_mileage));
        assertEquals("1次", text(screen, R.id.tv_trade_times));
        assertEquals("否", text(screen, R.id.tv_has_accident));
        assertEquals("是", text(screen, R.id.tv_has_flood));
        assertEquals("否", text(screen, R.id.tv_has_fire));
        assertEquals("是", text(screen, R.id.tv_all_4s));
        assertEquals("车况良好", text(screen, R.id.tv_consult_content));
        assertEquals(2, ((GridView) screen.findViewById(R.id.gv_look)).getAdapter().getCount());
        assertEquals(1, ((GridView) screen.findViewById(R.id.gv_inner)).getAdapter().getCount());
    }

    // ------------------------------------------------------------------ helpers

    private static long maintenanceEnquiry() throws Exception {
        CarInfo car = new CarInfo();
        car.setCarNo("京A12345");
        car.setBrandName("示例品牌");
        ServiceData service = new ServiceData();
        service.setName("大保养");
        service.setNum(1);
        return new EnquiryApi().createEnquiryWithLocation("维保", car, new ArrayList<String>(),
                Collections.singletonList(service), "保养", "116.45", "39.93", null).getId();
    }

    /** The quotes screen of the enquiry, its quotes shown and booking wired. */
    private static Activity quotes(long enquiryId) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), QuoteActivity.class).putExtra("enquiryId", enquiryId);
        Activity quotes = Robolectric.buildActivity(QuoteActivity.class, intent).setup().get();
        final RecyclerView list = (RecyclerView) quotes.findViewById(R.id.rv_content);
        // The quotes and the enquiry load apart; booking is wired once the enquiry is there.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0
                && quotes.findViewById(R.id.tv_next_step).hasOnClickListeners());
        return quotes;
    }

    /** The quotes screen of the enquiry; its first quote is booked: the intent it starts. */
    private static Intent quoteBooking(long enquiryId) throws Exception {
        Activity quotes = quotes(enquiryId);
        quotes.findViewById(R.id.tv_next_step).performClick();
        return shadowOf(quotes).getNextStartedActivity();
    }

    /** Opens the time picker from its row and takes the time. */
    private static void pickTime(Activity screen) {
        tap(screen.findViewById(R.id.fl_appointment_time), false);
        positive(false);
    }

    /**
     * Opens the time picker from its row by taps as a user can (see tap), turns the hour, the minute
     * and the day one step on, takes them and returns the time the row then shows, "yyyy-MM-dd HH:mm".
     */
    private static String pickTimeByTaps(Activity screen) {
        tap(screen.findViewById(R.id.fl_appointment_time), true);
        Dialog dialog = ShadowDialog.getLatestDialog();
        DatePicker date = (DatePicker) dialog.findViewById(R.id.datepicker);
        TimePicker time = (TimePicker) dialog.findViewById(R.id.timepicker);
        // The next day, 61 minutes on: the time wheels keep the time within the day.
        Calendar chosen = Calendar.getInstance();
        chosen.set(date.getYear(), date.getMonth(), date.getDayOfMonth() + 1, 0, (time.getHour() * 60 + time.getMinute() + 61) % (24 * 60));
        stepUp(time, "hour");
        stepUp(time, "minute");
        stepUp(date, "day");
        positive(true);
        String at = new SimpleDateFormat("yyyy-MM-dd HH:mm").format(chosen.getTime());
        assertTrue(text(screen, R.id.tv_appointment_time), text(screen, R.id.tv_appointment_time).startsWith(at));
        return at;
    }

    /** Taps the lower third of the picker's wheel, as a finger does once both are shown with a size; the wheel turns a step as it is drawn. */
    private static void stepUp(View picker, String wheel) {
        shown(picker);
        View view = picker.findViewById(Resources.getSystem().getIdentifier(wheel, "id", "android"));
        shown(view);
        View root = view.getRootView();
        int[] at = new int[2];
        view.getLocationInWindow(at);
        long t = SystemClock.uptimeMillis();
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            root.dispatchTouchEvent(MotionEvent.obtain(t, t, action, at[0] + view.getWidth() / 2f, at[1] + view.getHeight() * 5 / 6f, 0));
        }
        draw(root, 10);
    }

    /** Lets the window draw the given number of frames, so scrolls and flings run on. */
    private static void draw(View root, int count) {
        Canvas canvas = new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888));
        for (int i = 0; i < count; i++) {
            frames();
            root.draw(canvas);
        }
    }

    private static void pickPlace(final Activity screen, String place) throws Exception {
        pickPlace(screen, place, false);
    }

    /** Opens the map picker from the appointment, taps a place and takes it. */
    private static void pickPlace(final Activity screen, String place, boolean sized) throws Exception {
        tap(screen.findViewById(R.id.fl_appointment_address), sized);
        Intent map = shadowOf(screen).getNextStartedActivity();
        SelectMapLocationActivity picker = Robolectric.buildActivity(SelectMapLocationActivity.class, map).setup().get();
        View take = picker.findViewById(R.id.btn_submit);
        if (sized) {
            // Checked before the place is tapped: the stand-in's address lookup for the new map
            // centre, answered on the looper, finds nothing and would replace the place's name.
            shown(take);
        }
        ((MapView) picker.findViewById(R.id.map_view)).getMap()
                .performMapPoiClick(new MapPoi(place, new LatLng(39.93, 116.45), "poi-9"));
        take.performClick();
        waitFor(() -> "请选择取送服务".equals(text(screen, R.id.tv_appointment_delivery_service)));
    }

    private static void pickDelivery(Activity screen, String label) throws Exception {
        pickDelivery(screen, label, false);
    }

    /** Opens the pick-up and delivery wheel and takes the given way. */
    private static void pickDelivery(Activity screen, String label, boolean sized) throws Exception {
        Dialog wheel = deliveryWheel(screen, sized);
        View way = find(wheel.findViewById(R.id.wheel_view_wv), label);
        assertNotNull(label, way);
        tap(way, sized);
        tap(wheel.findViewById(R.id.sure), sized);
        assertEquals(label, text(screen, R.id.tv_appointment_delivery_service));
    }

    /** Opens the pick-up and delivery wheel: its dialog. */
    private static Dialog deliveryWheel(Activity screen, boolean sized) throws Exception {
        tap(screen.findViewById(R.id.ll_tow_service), sized);
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.wheel_view_wv) != null);
        return ShadowDialog.getLatestDialog();
    }

    /** Taps the view; sized: only as a user can, once it is shown with a size in its window. */
    private static void tap(View view, boolean sized) {
        if (sized) {
            shown(view);
        }
        view.performClick();
    }

    /** Lays its window out, scrolls the view into it and checks that it is shown there with a size. */
    private static void shown(View view) {
        frames();
        view.requestRectangleOnScreen(new Rect(0, 0, view.getWidth(), view.getHeight()), true);
        frames();
        assertTrue(view + " is shown", view.isShown());
        assertTrue(view + " has a size", view.getWidth() > 0 && view.getHeight() > 0);
        assertTrue(view + " is in its window", view.getGlobalVisibleRect(new Rect()));
    }

    /** Lets a few frames draw, so windows are laid out. */
    private static void frames() {
        for (int i = 0; i < 5; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
    }

    /** Text a user can read on the light screen: dark, not the dark theme's white. */
    private static void assertDark(TextView label) {
        int c = label.getCurrentTextColor();
        assertTrue(label.getText() + " is #" + Integer.toHexString(c), Color.red(c) + Color.green(c) + Color.blue(c) < 3 * 0x80);
    }

    /** Waits for the answer of today's restricted plate endings (the line shows, empty, before it) and returns them. */
    private static List<String> waitForPlateLimit(Activity screen) throws Exception {
        final List<String> endings = CommerceRoutes.restrictedEndings(Calendar.getInstance().get(Calendar.DAY_OF_WEEK));
        final TextView limit = (TextView) screen.findViewById(R.id.tv_forbid_no);
        waitFor(() -> endings.isEmpty() ? limit.getVisibility() == View.GONE
                : ("今日限行尾号：" + endings).equals(limit.getText().toString()));
        return endings;
    }

    private static String submitRefused(Activity screen) {
        ShadowToast.reset();
        screen.findViewById(R.id.tv_submit).performClick();
        idle();
        return ShadowToast.getTextOfLatestToast();
    }

    /** Taps the plate row, then types the digits on the plate keyboard after the city's province. */
    private static void enterPlate(View plateRow, String digits) {
        PreferenceUtils.putString("cityInfo", "cityShortName", "京");
        plateRow.performClick();
        Intent start = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        PlateActivity keyboard = Robolectric.buildActivity(PlateActivity.class, start).setup().get();
        for (char c : digits.toCharArray()) {
            clickText(layout(keyboard.findViewById(R.id.rv_num_plate)), String.valueOf(c));
        }
        keyboard.findViewById(R.id.tv_submit).performClick();
        idle();
    }

    /** Picks the insurer of the list's given row as the enquiry forms do (EnquirySteps.pickInsurer); the form shows its name. */
    private static void pickInsurer(Activity screen, int row, String name) throws Exception {
        assertEquals(name, EnquirySteps.pickInsurer(screen, R.id.fl_company, row));
        assertEquals(name, text(screen, R.id.tv_insuranceCompany));
    }

    /** Taps the photo button and answers the image picker it opens with the photo, as the picker does on closing. */
    private static void pickPhoto(View button, String path) {
        button.performClick();
        Intent picker = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(SelectImageActivity.class.getName(), picker.getComponent().getClassName());
        BroadcastHelper.getManager().sendIntent(new Intent("cn.solnetro.base.SELECTED_IMAGE")
                .putStringArrayListExtra("image_selected", new ArrayList<>(Collections.singletonList(path))));
        idle();
    }

    /** A small picture in the cache, under a name of its own (uploads are remembered by path). */
    private static String photo() throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo-" + System.nanoTime() + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file.getAbsolutePath();
    }

    /** Waits until the screen has started the given one (skipping others) and returns its intent. */
    private static Intent waitForStarted(Activity screen, final Class<?> next) throws Exception {
        final Intent[] found = new Intent[1];
        waitFor(() -> {
            Intent i;
            while ((i = shadowOf(screen).getNextStartedActivity()) != null) {
                if (i.getComponent() != null && next.getName().equals(i.getComponent().getClassName())) {
                    found[0] = i;
                }
            }
            return found[0] != null;
        });
        return found[0];
    }

    private static void positive(boolean sized) {
        tap(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE), sized);
        idle();
    }

    /** Lays a list out on a phone-sized screen, so its rows exist to be tapped. */
    private static <T extends View> T layout(T list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, list.getMeasuredWidth(), list.getMeasuredHeight());
        return list;
    }

    private static void clickText(View root, String text) {
        View found = find(root, text);
        assertNotNull(text, found);
        found.performClick();
    }

    /** The first TextView under the view that reads the text, or null. */
    public static View find(View v, String text) {
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
            return v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View f = find(((ViewGroup) v).getChildAt(i), text);
                if (f != null) {
                    return f;
                }
            }
        }
        return null;
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
