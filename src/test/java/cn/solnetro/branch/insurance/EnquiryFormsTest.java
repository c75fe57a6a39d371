package cn.solnetro.branch.insurance;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import cn.solnetro.base.common.activity.SelectCarBrandActivity;
import cn.solnetro.base.common.bean.ServiceData;
import cn.solnetro.base.order.bean.CarInfo;
import cn.solnetro.base.quote.api.QuoteApi;
import cn.solnetro.branch.R;
import cn.solnetro.branch.common.activity.SelectMapLocationInquiryActivity;
import cn.solnetro.branch.enquiry.activity.InsuranceEnquiryActivity;
import cn.solnetro.branch.enquiry.activity.RepairEnquiryActivity;
import cn.solnetro.branch.enquiry.activity.SprayEnquiryActivity;
import cn.solnetro.branch.enquiry.activity.TireEnquiryActivity;
import cn.solnetro.branch.order.CommerceBroker;
import cn.solnetro.branch.order.OrderTest;
import cn.solnetro.branch.order.activity.OrderDetailActivity;
import cn.solnetro.branch.pay.activity.PayEnquiryAmountInputActivity;
import cn.solnetro.branch.quote.activity.QuoteActivity;
import stubs.server.routes.CommerceRoutes;

import static cn.solnetro.branch.insurance.EnquirySteps.addPhoto;
import static cn.solnetro.branch.insurance.EnquirySteps.enterPlate;
import static cn.solnetro.branch.insurance.EnquirySteps.knownCar;
import static cn.solnetro.branch.insurance.EnquirySteps.payStep;
import static cn.solnetro.branch.insurance.EnquirySteps.pickInsurer;
import static cn.solnetro.branch.insurance.EnquirySteps.placeOnMap;
import static cn.solnetro.branch.insurance.EnquirySteps.started;
import static cn.solnetro.branch.insurance.EnquirySteps.text;
import static cn.solnetro.branch.insurance.EnquirySteps.typePassword;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static cn.solnetro.branch.MainLooperWaits.waitFor;

/**
 * The enquiry forms of the service tab: insurance (with the pay password step), tyres, body and
 * paint and maintenance, each filled in on its screen and sent on to the server.
 */
@RunWith(RobolectricTestRunner.class)
public class EnquiryFormsTest {

    private CommerceBroker broker;

    @Before
    public void setUp() {
        broker = CommerceBroker.signIn("123456");
    }

    /**
     * Jobs 4 and 5: the plate shows the car's insurance due date, both insurers come from their
     * lists; closing the pay password step cancels, typing the password sends the enquiry, whose
     * quotes open.
     */
    @Test
    public void insuranceEnquiryByPlateGoesOutWithThePayPassword() throws Exception {
        knownCar(broker.server, "京C12345", "2027-03-01");
        Activity screen = Robolectric.buildActivity(InsuranceEnquiryActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), InsuranceEnquiryActivity.class)).setup().get();
        enterPlate(screen, "京C12345");
        final View due = screen.findViewById(R.id.tv_insuranceDueTime);
        waitFor(() -> due.getVisibility() == View.VISIBLE);
        assertTrue(text(screen, R.id.tv_insuranceDueTime).contains("2027-03-01"));
        // A renewal (the form's default) names last year's insurer too.
        assertEquals("示例财险", pickInsurer(screen, R.id.fl_origin_insurance_company, 0));
        assertEquals("示例人保", pickInsurer(screen, R.id.fl_intent_insurance_company, 1));
        assertEquals("示例人保", text(screen, R.id.tv_intent_insurance_company));
        addPhoto(screen);

        screen.findViewById(R.id.tv_submit).performClick();
        ActivityController<PayEnquiryAmountInputActivity> pay = payStep();
        pay.get().findViewById(R.id.iv_close).performClick();
        EnquirySteps.closed(pay);
        assertEquals("支付已取消", ShadowToast.getTextOfLatestToast());
        assertTrue(CommerceRoutes.state(broker.server).enquiries.isEmpty());

        screen.findViewById(R.id.tv_submit).performClick();
        typePassword(payStep(), "123456");
        Intent quotes = started(QuoteActivity.class);
        assertEquals("保险", quotes.getStringExtra("type"));
        JSONObject created = CommerceRoutes.state(broker.server).enquiries.get(quotes.getLongExtra("enquiryId", -1));
        assertEquals("京C12345", created.getString("carNo"));
        JSONObject extra = created.getJSONObject("extra");
        assertEquals(true, extra.getBooleanValue("renewal"));
        assertEquals("与上年相同", extra.getString("intention"));
        assertEquals("个人", extra.getString("customerType"));
        assertEquals("示例财险", extra.getString("originCompany"));
        assertEquals("示例人保", extra.getString("intentCompany"));
        assertEquals(1, JSON.parseArray(extra.getString("imageList")).size());
        assertEquals(1, new QuoteApi().listQuotes(created.getLong("id"), "distance").size());
    }

    /**
     * A car with an open insurance order gets no second insurance enquiry: the server's refusal
     * shows in the repeat-order dialog; 取消 closes it, 去查看 opens that order.
     */
    @Test
    public void insuranceEnquiryForACarWithAnOpenOrderShowsThatOrder() throws Exception {
        long orderId = OrderTest.book(new QuoteApi().listQuotes(broker.insuranceEnquiry(), "totalPrice").get(0));

        Activity screen = Robolectric.buildActivity(InsuranceEnquiryActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), InsuranceEnquiryActivity.class)).setup().get();
        enterPlate(screen, "京B54321");
        pickInsurer(screen, R.id.fl_origin_insurance_company, 0);
        pickInsurer(screen, R.id.fl_intent_insurance_company, 1);
        addPhoto(screen);
        Dialog dialog = repeatOrderDialog(screen);
        assertEquals("车辆京B54321已有未完成的保险订单", ((TextView) dialog.findViewById(R.id.tv_des)).getText().toString());
        dialog.findViewById(R.id.tv_cancel).performClick();
        assertFalse(dialog.isShowing());
        repeatOrderDialog(screen).findViewById(R.id.tv_go_check).performClick();
        assertEquals(orderId, started(OrderDetailActivity.class).getLongExtra("orderId", -1));
    }

    /** Job 6, tyres: the car comes from its plate, two tyres and a photo, then the map; two shops quote. */
    @Test
    public void tireEnquiryGoesThroughTheMapAndIsQuoted() throws Exception {
        knownCar(broker.server, "京D22222", null);
        Activity screen = Robolectric.buildActivity(TireEnquiryActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), TireEnquiryActivity.class)).setup().get();
        final LinearLayout rows = (LinearLayout) screen.findViewById(R.id.ll_services);
        waitFor(() -> rows.getChildCount() == 2);
        enterPlate(screen, "京D22222");
        waitFor(() -> text(screen, R.id.tv_series).startsWith("示例品牌"));
        assertEquals(View.GONE, screen.findViewById(R.id.tv_goods).getVisibility());
        rows.getChildAt(0).findViewById(R.id.btn_add).performClick();
        rows.getChildAt(0).findViewById(R.id.btn_add).performClick();
        addPhoto(screen);
        screen.findViewById(R.id.tv_submit).performClick();

        Intent map = started(SelectMapLocationInquiryActivity.class);
        assertEquals("轮胎", map.getStringExtra("type"));
        JSONObject created = created(placeOnMap(map));
        assertEquals("轮胎", created.getString("type"));
        assertEquals("京D22222", created.getString("carNo"));
        JSONArray services = JSON.parseArray(created.getJSONObject("extra").getString("serviceContent"));
        assertEquals(1, services.size());
        assertEquals("轮胎更换", services.getJSONObject(0).getString("name"));
        assertEquals(2, services.getJSONObject(0).getIntValue("num"));
        assertEquals(1, JSON.parseArray(created.getJSONObject("extra").getString("imageList")).size());
        assertEquals(2, new QuoteApi().listQuotes(created.getLong("id"), "distance").size());
    }

    /** Job 6, body and paint: a plate, one service, the map; the two paint shops quote. */
    @Test
    public void sprayEnquiryGoesThroughTheMapAndIsQuoted() throws Exception {
        knownCar(broker.server, "京E33333", null);
        Activity screen = Robolectric.buildActivity(SprayEnquiryActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), SprayEnquiryActivity.class)).setup().get();
        final ListView list = (ListView) screen.findViewById(R.id.lv_services_broker);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
        enterPlate(screen, "京E33333");
        waitFor(() -> text(screen, R.id.tv_series).startsWith("示例品牌"));
        list.getAdapter().getView(1, null, list).findViewById(R.id.btn_add).performClick();
        screen.findViewById(R.id.tv_submit).performClick();

        Intent map = started(SelectMapLocationInquiryActivity.class);
        assertEquals("钣喷", map.getStringExtra("type"));
        JSONObject created = created(placeOnMap(map));
        assertEquals("钣喷", created.getString("type"));
        assertEquals("京E33333", created.getString("carNo"));
        JSONArray services = JSON.parseArray(created.getJSONObject("extra").getString("serviceContent"));
        assertEquals("车门钣金", services.getJSONObject(0).getString("name"));
        assertEquals(2, new QuoteApi().listQuotes(created.getLong("id"), "distance").size());
    }

    /** Job 6, maintenance: a service ticked in the list, a photo; the map step gets them. */
    @Test
    @SuppressWarnings("unchecked")
    public void maintenanceFormTakesTheTickedServiceToTheMap() throws Exception {
        knownCar(broker.server, "京F44444", null);
        Activity screen = Robolectric.buildActivity(RepairEnquiryActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), RepairEnquiryActivity.class)).setup().get();
        final ListView list = (ListView) screen.findViewById(R.id.lv_services_broker);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 3);
        enterPlate(screen, "京F44444");
        waitFor(() -> text(screen, R.id.tv_series).startsWith("示例品牌"));
        list.getAdapter().getView(1, null, list).findViewById(R.id.cb_service_checked).performClick();
        addPhoto(screen);
        screen.findViewById(R.id.tv_submit).performClick();

        Intent map = started(SelectMapLocationInquiryActivity.class);
        assertEquals("维保", map.getStringExtra("type"));
        assertEquals("京F44444", ((CarInfo) map.getSerializableExtra("carInfo")).getCarNo());
        List<ServiceData> services = (List<ServiceData>) map.getSerializableExtra("services");
        assertEquals(1, services.size());
        assertEquals("大保养", services.get(0).getName());
        assertEquals(1, ((List<?>) map.getSerializableExtra("imagePaths")).size());
    }

    /**
     * Job 6, maintenance: a plate the platform has not seen (its lookup is not found) keeps the car
     * picked before it, and the form goes to the map with that car and the plate.
     */
    @Test
    public void maintenanceFormKeepsThePickedCarForAnUnknownPlate() throws Exception {
        Activity screen = Robolectric.buildActivity(RepairEnquiryActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), RepairEnquiryActivity.class)).setup().get();
        final ListView list = (ListView) screen.findViewById(R.id.lv_services_broker);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 3);
        screen.findViewById(R.id.fl_series).performClick();
        EnquirySteps.answerCarPicker(Robolectric.buildActivity(SelectCarBrandActivity.class,
                started(SelectCarBrandActivity.class)).setup().get());
        enterPlate(screen, "京G55555");
        waitFor(() -> broker.server.log.contains("/api/open/car-info/car.htm"));
        list.getAdapter().getView(0, null, list).findViewById(R.id.cb_service_checked).performClick();
        addPhoto(screen);
        screen.findViewById(R.id.tv_submit).performClick();

        CarInfo car = (CarInfo) started(SelectMapLocationInquiryActivity.class).getSerializableExtra("carInfo");
        assertEquals("京G55555", car.getCarNo());
        assertEquals("大众", car.getBrandName());
        assertEquals("大众朗逸2016 1.5L 自动舒适版", text(screen, R.id.tv_series));
    }

    /** Sends the form with the pay password; the server refuses it with the repeat-order dialog. */
    private static Dialog repeatOrderDialog(Activity screen) throws Exception {
        screen.findViewById(R.id.tv_submit).performClick();
        typePassword(payStep(), "123456");
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.tv_des) != null);
        return ShadowDialog.getLatestDialog();
    }

    private JSONObject created(Intent quotes) {
        return CommerceRoutes.state(broker.server).enquiries.get(quotes.getLongExtra("enquiryId", -1));
    }
}
