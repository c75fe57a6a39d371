package cn.solnetro.branch.pay;

import android.content.Intent;
import android.widget.EditText;
import android.widget.RadioGroup;

import com.alipay.sdk.app.PayTask;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import cn.callalin.android.core.api.exception.ApiException;
import cn.solnetro.base.pay.api.PayPasswordApi;
import cn.solnetro.branch.R;
import cn.solnetro.branch.order.CommerceBroker;
import cn.solnetro.branch.order.OrderTest;
import cn.solnetro.branch.pay.account.AccountApi;
import cn.solnetro.branch.pay.account.PayApi;
import cn.solnetro.branch.pay.activity.RechargeActivity;
import cn.solnetro.branch.pay.activity.RechargeSuccessActivity;
import stubs.server.routes.CommerceRoutes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** Wallet and payments: recharge, balance payment, withdrawal, statement and the pay password. */
@RunWith(RobolectricTestRunner.class)
public class PayTest {

    private CommerceBroker broker;

    @Before
    public void setUp() {
        broker = CommerceBroker.signIn("123456");
    }

    @After
    public void tearDown() {
        PayTask.answerForTest(null);
    }

    /** Job 3: a recharge paid in Alipay shows success; the balance rises once Alipay tells the platform. */
    @Test
    public void rechargeByAlipayRaisesTheBalance() throws Exception {
        PayTask.answerForTest("9000");
        final RechargeActivity screen = Robolectric.buildActivity(RechargeActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), RechargeActivity.class)).setup().get();
        ((EditText) screen.findViewById(R.id.et_price)).setText("200");
        ((RadioGroup) screen.findViewById(R.id.rg_payType)).check(R.id.rb_pay_alipay);
        screen.findViewById(R.id.tv_toPay).performClick();
        CommerceBroker.waitFor(() -> shadowOf(screen).peekNextStartedActivity() != null);
        assertEquals(RechargeSuccessActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());

        assertEquals("0.00", new PayApi().getBalance().getBalance());
        CommerceRoutes.paymentNotified(broker.server, CommerceRoutes.payments(broker.server).get(0).getString("orderNumber"));
        assertEquals("200.00", new PayApi().getBalance().getBalance());
        assertEquals("200.00", new AccountApi().listAccountRecords(1).get(0).getAmount());
    }

    /** Without the Alipay app nothing is paid: the stand-in answers unpaid and the balance stays. */
    @Test
    public void unpaidRechargeLeavesTheBalance() throws Exception {
        final RechargeActivity screen = Robolectric.buildActivity(RechargeActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), RechargeActivity.class)).setup().get();
        ((EditText) screen.findViewById(R.id.et_price)).setText("200");
        ((RadioGroup) screen.findViewById(R.id.rg_payType)).check(R.id.rb_pay_alipay);
        screen.findViewById(R.id.tv_toPay).performClick();
        CommerceBroker.waitFor(() -> "支付失败！".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(null, shadowOf(screen).peekNextStartedActivity());
        assertEquals("0.00", new PayApi().getBalance().getBalance());
    }

    /** Balance payment: the password must match (same hash) and the balance must cover the order. */
    @Test
    public void balancePaymentChecksPasswordAndBalance() throws Exception {
        long orderId = OrderTest.book(OrderTest.quote());
        PayApi api = new PayApi();
        expectError(4011, () -> api.payOrderWithPassword(String.valueOf(orderId), "daopay", "111111"));
        expectError(4002, () -> api.payOrderWithPassword(String.valueOf(orderId), "daopay", "123456"));
        broker.broker.put("balance", "1000.00");
        assertEquals(CommerceRoutes.PAID_STATUS, api.payOrderWithPassword(String.valueOf(orderId), "daopay", "123456"));
        String price = new cn.solnetro.base.order.api.OrderApi().getOrderDetails(orderId).getOrder().getBranchPrice();
        assertEquals(new java.math.BigDecimal("1000.00").subtract(new java.math.BigDecimal(price)).toPlainString(),
                api.getBalance().getBalance());
    }

    /** Withdrawal: a bank card, a proper amount, at most the balance; the balance then drops. */
    @Test
    public void withdrawalLimits() throws Exception {
        broker.broker.put("balance", "100.00");
        PayApi api = new PayApi();
        expectError(4005, () -> api.createTransferRecord("50"));
        broker.broker.put("accountNumber", "6222000000000000");
        expectError(1002, () -> api.createTransferRecord("0.001"));
        expectError(4002, () -> api.createTransferRecord("100.01"));
        assertTrue(api.createTransferRecord("60"));
        assertEquals("40.00", api.getBalance().getBalance());
    }

    /** Job 7: changing the pay password needs the SMS code; the new hash is what payments then check. */
    @Test
    public void payPasswordChangeNeedsTheSmsCode() throws Exception {
        PayPasswordApi api = new PayPasswordApi();
        expectError(1103, () -> api.setPayPassword("654321", null));
        String requestId = api.sendSmsCode();
        expectError(1103, () -> api.verifySmsCode("000000".equals(code()) ? "111111" : "000000", requestId));
        String token = api.verifySmsCode(code(), requestId);
        assertTrue(api.setPayPassword("654321", token));
        assertEquals(CommerceRoutes.passwordHash("654321", broker.id()), broker.broker.getString("payPassword"));
    }

    private String code() {
        return CommerceRoutes.lastPasswordSmsCode(broker.server, broker.id());
    }

    interface Call {
        Object run() throws Exception;
    }

    private static void expectError(int code, Call call) throws Exception {
        try {
            call.run();
            fail("expected error " + code);
        } catch (ApiException e) {
            assertEquals(code, e.getErrorCode());
        }
    }
}
