package cn.solnetro.branch.order;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;

import cn.callalin.android.core.api.exception.ApiException;
import cn.solnetro.base.common.bean.ServiceData;
import cn.solnetro.base.enquiry.api.EnquiryApi;
import cn.solnetro.base.enquiry.bean.QuotesResponses;
import cn.solnetro.base.order.bean.CarInfo;
import cn.solnetro.base.order.refactor.OrderAppointEntity;
import cn.solnetro.base.order.refactor.OrderDetails;
import cn.solnetro.base.quote.api.QuoteApi;
import cn.solnetro.branch.common.activity.VinActivity;
import cn.solnetro.branch.order.api.OrderApi;
import cn.solnetro.branch.order.bean.RefundAmount;
import cn.solnetro.branch.order.bean.RefundSubmitBean;
import cn.solnetro.branch.pay.account.PayApi;
import cn.solnetro.branch.quote.bean.CreateOrderForm;
import stubs.server.routes.CommerceRoutes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/** Orders booked from a quote: listed by tab, shown, cancelled, paid and refunded. */
@RunWith(RobolectricTestRunner.class)
public class OrderTest {

    private CommerceBroker broker;

    @Before
    public void setUp() {
        broker = CommerceBroker.signIn("123456");
    }

    /** Booking, the order list tabs (order status to tab) and cancelling. */
    @Test
    public void bookedOrderIsListedShownAndCancelled() throws Exception {
        QuotesResponses quote = quote();
        long orderId = book(quote);
        OrderApi api = new OrderApi();
        assertEquals(orderId, (long) api.getOrderList(null, 2, 1).get(0).getId());   // 待付款
        assertTrue(api.getOrderList(null, 4, 1).isEmpty());                         // 已取消
        OrderDetails detail = new cn.solnetro.base.order.api.OrderApi().getOrderDetails(orderId);
        assertEquals(quote.getExtra().getTotalPrice(), detail.getOrder().getBranchPrice());
        assertEquals("京A12345", detail.getCarInfo().getCarNo());
        assertEquals(quote.getVendorEntity().getName(), detail.getVendor().getName());

        assertTrue(api.cancelOrder(orderId, "车主改期"));
        assertEquals(orderId, (long) api.getOrderList(null, 4, 1).get(0).getId());
        assertTrue(api.getOrderList(null, 2, 1).isEmpty());
        assertFalse(new cn.solnetro.base.order.api.OrderApi().canPay(orderId));
    }

    /** A refund gives back what was paid less the rebate; granted, it goes to the balance. */
    @Test
    public void refundLeavesOutTheRebate() throws Exception {
        QuotesResponses quote = quote();
        long orderId = book(quote);
        new PayApi().payOrder(String.valueOf(orderId), "offlinepay");
        RefundAmount amount = new OrderApi().getRefundAmount(orderId);
        BigDecimal paid = new BigDecimal(quote.getExtra().getTotalPrice());
        assertEquals(paid.subtract(new BigDecimal(quote.getRebateAmount())).setScale(2).toPlainString(), amount.getActualRefundAmount());

        RefundSubmitBean request = new RefundSubmitBean();
        request.setOrderId(orderId);
        request.setReason("不需要了");
        assertTrue(new OrderApi().submitRefund(request));
        assertEquals(orderId, (long) new OrderApi().getRefundListByStatusCode(1).get(0).getOrderId());
        CommerceRoutes.decideRefund(broker.server, orderId, true);
        assertEquals(1, new OrderApi().getRefundListByStatusCode(3).size());
        assertEquals(amount.getActualRefundAmount(), broker.broker.getString("balance"));
    }

    /** An order can't be cancelled once paid, and a paid order can't be paid again. */
    @Test
    public void paidOrderIsNeitherCancelledNorPaidTwice() throws Exception {
        long orderId = book(quote());
        new PayApi().payOrder(String.valueOf(orderId), "offlinepay");
        try {
            new OrderApi().cancelOrder(orderId, "改期");
            fail("paid order cancelled");
        } catch (ApiException e) {
            assertEquals(3003, e.getErrorCode());
        }
        try {
            new PayApi().payOrder(String.valueOf(orderId), "offlinepay");
            fail("paid twice");
        } catch (ApiException e) {
            assertEquals(4001, e.getErrorCode());
        }
        assertEquals(orderId, (long) new OrderApi().getOrderList(null, 3, 1).get(0).getId());   // 已完成
    }

    /** VIN format: 17 characters without I, O and Q. */
    @Test
    public void vinFormat() {
        assertTrue(VinActivity.isValidVin("LSVAU2180N2183294"));
        assertFalse(VinActivity.isValidVin("LSVAU2180N218329"));
        assertFalse(VinActivity.isValidVin("LSVAU2180N21832IO"));
    }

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

    public static long book(QuotesResponses quote) throws Exception {
        CreateOrderForm form = new CreateOrderForm();
        form.setQuoteId(quote.getMain().getId());
        form.setVendorId(quote.getMain().getVendorId());
        form.setOrderType(quote.getMain().getQuoteType());
        OrderAppointEntity appoint = new OrderAppointEntity();
        appoint.setAppointTime(System.currentTimeMillis() + 3600000L);
        appoint.setLocation("北京市朝阳区");
        appoint.setFullName("车主");
        appoint.setPhone("13900000002");
        form.setAppointInfo(appoint);
        return new OrderApi().createOrder(form);
    }
}
