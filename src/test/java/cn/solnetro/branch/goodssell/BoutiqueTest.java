package cn.solnetro.branch.goodssell;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;
import java.util.List;

import cn.solnetro.base.order.bean.CarInfo;
import cn.solnetro.base.order.refactor.OrderAppointEntity;
import cn.solnetro.branch.R;
import cn.solnetro.branch.common.activity.PlateActivity;
import cn.solnetro.branch.common.activity.VinActivity;
import cn.solnetro.branch.common.view.SelectCarBrandView;
import cn.solnetro.branch.goodssell.activity.ActivityActivity;
import cn.solnetro.branch.goodssell.activity.CollectGoodsActivity;
import cn.solnetro.branch.goodssell.activity.GoodsSellActivity;
import cn.solnetro.branch.goodssell.bean.ServiceSellVo;
import cn.solnetro.branch.login.bean.JavaLoginInfo;
import cn.solnetro.branch.order.CommerceBroker;
import cn.solnetro.branch.order.activity.AppointmentInfoActivity;
import cn.solnetro.branch.order.api.OrderApi;
import cn.solnetro.branch.pay.account.PayApi;
import cn.solnetro.branch.quote.bean.CreateOrderForm;
import stubs.server.routes.CommerceRoutes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static cn.solnetro.branch.MainLooperWaits.waitFor;

/** Boutique retail: goods picked per shop, the activity sale of a partner order, delivery and receipt. */
@RunWith(RobolectricTestRunner.class)
public class BoutiqueTest {

    private CommerceBroker broker;

    @Before
    public void setUp() {
        broker = CommerceBroker.signIn("123456");
    }

    /**
     * Job 10: a broker sees the 精品 goods only; a shop's offer picked gives total and rebate and
     * goes on to the appointment. The order, once paid, is shown sent and its receipt confirmed.
     */
    @Test
    public void boutiqueOfferIsBookedDeliveredAndReceived() throws Exception {
        final Activity screen = Robolectric.buildActivity(GoodsSellActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), GoodsSellActivity.class)).setup().get();
        assertEquals(View.GONE, screen.findViewById(R.id.rg_goods_sell).getVisibility());
        final RecyclerView goods = (RecyclerView) screen.findViewById(R.id.rv_content);
        waitFor(() -> goods.getAdapter() != null && goods.getAdapter().getItemCount() == 2);
        RecyclerView offers = (RecyclerView) row(goods, 0).findViewById(R.id.rv_child);
        View second = row(offers, 1);
        assertEquals("示例汽修二店", ((TextView) second.findViewById(R.id.tv_content)).getText().toString());
        second.performClick();
        assertEquals("合计:￥369.00", text(screen, R.id.tv_amount));
        assertEquals("返利:￥29.52", text(screen, R.id.tv_rebate));
        screen.findViewById(R.id.tv_submit).performClick();

        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(AppointmentInfoActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("￥369.00", next.getStringExtra("totalPrice"));
        CreateOrderForm form = (CreateOrderForm) next.getSerializableExtra("form");
        assertEquals("精品", form.getBoutique().getSellType());
        long orderId = book(form);
        assertEquals("369.00", CommerceRoutes.state(broker.server).orders.get(orderId).getString("branchPrice"));
        new PayApi().payOrder(String.valueOf(orderId), "offlinepay");

        final Activity delivery = Robolectric.buildActivity(CollectGoodsActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), CollectGoodsActivity.class).putExtra("orderId", orderId)).setup().get();
        final RecyclerView lines = (RecyclerView) delivery.findViewById(R.id.rv_content);
        waitFor(() -> lines.getAdapter() != null && lines.getAdapter().getItemCount() == 1);
        View line = row(lines, 0);
        assertEquals("行车记录仪", ((TextView) line.findViewById(R.id.tv_goods_name)).getText().toString());
        assertEquals("已发货", ((TextView) line.findViewById(R.id.tv_collect_status)).getText().toString());
        final View collect = line.findViewById(R.id.tv_collect);
        collect.performClick();
        waitFor(() -> collect.getVisibility() == View.GONE);
        JSONObject order = CommerceRoutes.state(broker.server).orders.get(orderId);
        assertTrue(order.getBooleanValue("received"));
        assertEquals(CommerceRoutes.ORDER_FINISH, order.getIntValue("status"));
    }

    /** Job 10: a partner order's activity services, picked with plate, VIN and car, go on as one 活动 order. */
    @Test
    public void activitySaleOfPartnerOrderGoesToTheAppointment() throws Exception {
        // Only plain brokers are kept to the boutique tab.
        JavaLoginInfo.get().getBroker().setMainType("技师");
        final Activity screen = Robolectric.buildActivity(GoodsSellActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), GoodsSellActivity.class)).setup().get();
        screen.findViewById(R.id.rb_activity).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        ((EditText) screen.findViewById(R.id.et_order_no)).setText("TM20180001");
        screen.findViewById(R.id.tv_query).performClick();
        waitFor(() -> shadowOf(screen).peekNextStartedActivity() != null);
        Intent intent = shadowOf(screen).getNextStartedActivity();
        assertEquals(ActivityActivity.class.getName(), intent.getComponent().getClassName());
        @SuppressWarnings("unchecked")
        List<ServiceSellVo> services = (List<ServiceSellVo>) intent.getSerializableExtra("ServiceSellVos");
        assertEquals(2, services.size());

        Activity sale = Robolectric.buildActivity(ActivityActivity.class, intent).setup().get();
        assertEquals("TM20180001", text(sale, R.id.tv_activity_num));
        row((RecyclerView) sale.findViewById(R.id.rv_content), 1).performClick();
        assertEquals("合计:￥99.00", text(sale, R.id.tv_amount));
        assertEquals("返利:￥4.95", text(sale, R.id.tv_rebate));
        sale.findViewById(R.id.fl_plate).performClick();
        Intent plate = shadowOf(sale).getNextStartedActivity();
        assertEquals(PlateActivity.class.getName(), plate.getComponent().getClassName());
        shadowOf(sale).receiveResult(plate, Activity.RESULT_OK, new Intent().putExtra("PLATE_STR", "京B12345"));
        sale.findViewById(R.id.fl_vin).performClick();
        Intent vin = shadowOf(sale).getNextStartedActivity();
        assertEquals(VinActivity.class.getName(), vin.getComponent().getClassName());
        shadowOf(sale).receiveResult(vin, Activity.RESULT_OK, new Intent().putExtra("carVin", "LSVAU2180N2183294"));
        CarInfo car = new CarInfo();
        car.setBrandId("11");
        car.setBrandName("示例品牌");
        car.setSeriesId("22");
        car.setSeriesName("示例车系");
        car.setStyleId("33");
        car.setStyleName("示例车型");
        SelectCarBrandView carView = (SelectCarBrandView) sale.findViewById(R.id.sc_content);
        carView.setCarInfo(car);
        carView.setCarType("示例品牌示例车系示例车型");
        sale.findViewById(R.id.tv_submit).performClick();

        Intent next = shadowOf(sale).getNextStartedActivity();
        assertEquals(AppointmentInfoActivity.class.getName(), next.getComponent().getClassName());
        CreateOrderForm form = (CreateOrderForm) next.getSerializableExtra("form");
        assertEquals("活动", form.getBoutique().getSellType());
        assertEquals("TM20180001", form.getBoutique().getPartnerOrderNo());
        assertEquals("京B12345", form.getBoutique().getCarInfoVo().getCarNo());
        assertEquals("LSVAU2180N2183294", form.getBoutique().getCarInfoVo().getVinNo());
        assertEquals(Collections.singletonList(services.get(1).getServiceId()), form.getBoutique().getRefIdList());
        long orderId = book(form);
        assertEquals("99.00", CommerceRoutes.state(broker.server).orders.get(orderId).getString("branchPrice"));
    }

    /** The order the appointment screen sends for the form: the delivery place and phone added. */
    private static long book(CreateOrderForm form) throws Exception {
        OrderAppointEntity appoint = new OrderAppointEntity();
        appoint.setLocation("北京市朝阳区");
        appoint.setFullName("车主");
        appoint.setPhone("13900000002");
        form.setAppointInfo(appoint);
        return new OrderApi().createOrder(form);
    }

    /** The row at the position as the list's adapter builds and binds it. */
    private static View row(RecyclerView list, int position) {
        @SuppressWarnings("unchecked")
        RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = (RecyclerView.Adapter<RecyclerView.ViewHolder>) list.getAdapter();
        RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(position));
        adapter.bindViewHolder(holder, position);
        return holder.itemView;
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }
}
