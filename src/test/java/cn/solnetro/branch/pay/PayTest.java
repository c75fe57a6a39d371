package cn.solnetro.branch.pay;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.alibaba.fastjson.JSONObject;
import com.alipay.sdk.app.PayTask;
import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.modelpay.PayResp;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.math.BigDecimal;
import java.time.Duration;
import java.util.concurrent.atomic.AtomicInteger;

import cn.callalin.android.core.api.exception.ApiException;
import cn.callalin.android.ui.widget.pulltorefresh.PullToRefreshBase;
import cn.solnetro.base.common.helper.BroadcastHelper;
import cn.solnetro.base.order.refactor.OrderEntity;
import cn.solnetro.base.pay.PayPasswordActivity;
import cn.solnetro.base.pay.PayPasswordCodeActivity;
import cn.solnetro.base.pay.PayPasswordInputActivity;
import cn.solnetro.base.pay.PayPasswordSetActivity;
import cn.solnetro.base.pay.api.PayQRCodeActivity;
import cn.solnetro.base.pay.api.PayQRCodeInputActivity;
import cn.solnetro.branch.R;
import cn.solnetro.branch.login.bean.JavaLoginInfo;
import cn.solnetro.branch.order.CommerceBroker;
import cn.solnetro.branch.order.OrderTest;
import cn.solnetro.branch.pay.account.AccountApi;
import cn.solnetro.branch.pay.account.PayApi;
import cn.solnetro.branch.pay.activity.AccountDetailActivity;
import cn.solnetro.branch.pay.activity.GetCashActivity;
import cn.solnetro.branch.pay.activity.GetCashSuccessActivity;
import cn.solnetro.branch.pay.activity.PayToAccountActivity;
import cn.solnetro.branch.pay.activity.RechargeActivity;
import cn.solnetro.branch.pay.activity.RechargeSuccessActivity;
import cn.solnetro.branch.pay.activity.ToPayActivity;
import cn.solnetro.branch.wxapi.WXPayEntryActivity;
import stubs.server.routes.CommerceRoutes;

import static cn.solnetro.branch.MainLooperWaits.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** Wallet and payments through their screens: paying orders, recharge, withdrawal, bills, statement, pay password. */
@RunWith(RobolectricTestRunner.class)
public class PayTest {

    private static final int[] KEYS = {R.id.tv_key_0, R.id.tv_key_1, R.id.tv_key_2, R.id.tv_key_3, R.id.tv_key_4,
            R.id.tv_key_5, R.id.tv_key_6, R.id.tv_key_7, R.id.tv_key_8, R.id.tv_key_9};

    private CommerceBroker broker;
    private final AtomicInteger orderRefreshes = new AtomicInteger();
    private final BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            orderRefreshes.incrementAndGet();
        }
    };

    @Before
    public void setUp() {
        broker = CommerceBroker.signIn("123456");
        // What an order screen listens for to reload its order.
        BroadcastHelper.getManager().registerReceiver(refreshReceiver, "cn.solnetro.base.ACTION_ORDER_REFRESH");
    }

    @After
    public void tearDown() {
        PayTask.answerForTest(null);
        BroadcastHelper.getManager().unregister(refreshReceiver);
    }

    /** Job 1: pay types from the server; the balance payment goes through the pay password screen. */
    @Test
    public void orderPaidFromTheBalanceBehindThePayPassword() throws Exception {
        broker.broker.put("balance", "1000.00");
        long orderId = OrderTest.book(OrderTest.quote());
        OrderEntity order = order(orderId);
        ToPayActivity pay = openToPay(order);
        assertEquals(View.GONE, pay.findViewById(R.id.rb_top).getVisibility());
        final RadioButton balance = pay.findViewById(R.id.rb_solnetro);
        waitFor(() -> balance.getText().toString().endsWith("(￥1000.00)"));

        ShadowActivity.IntentForResult asked = choose(pay, R.id.rb_solnetro, () -> shadowOf(pay).getNextStartedActivityForResult());
        assertEquals(PayPasswordInputActivity.class.getName(), asked.intent.getComponent().getClassName());
        assertEquals(order.getBranchPrice(), asked.intent.getStringExtra("amount"));
        PayPasswordInputActivity input = Robolectric.buildActivity(PayPasswordInputActivity.class, asked.intent).setup().get();
        type(input, "123456");
        assertTrue(input.isFinishing());
        shadowOf(pay).receiveResult(asked.intent, shadowOf(input).getResultCode(), shadowOf(input).getResultIntent());

        waitFor(pay::isFinishing);
        assertEquals("支付成功！！", ShadowToast.getTextOfLatestToast());
        assertEquals(1, orderRefreshes.get());
        assertEquals(CommerceRoutes.ORDER_PAID, order(orderId).getStatus());
        assertEquals(new BigDecimal("1000.00").subtract(new BigDecimal(order.getBranchPrice())).toPlainString(),
                broker.broker.getString("balance"));
    }

    /** Job 1: WeChat (no WeChat app here: unpaid), Alipay through the pay wrapper, and offline. */
    @Test
    public void orderPaidThroughAlipayOrOffline() throws Exception {
        long orderId = OrderTest.book(OrderTest.quote());
        ToPayActivity pay = openToPay(order(orderId));
        choose(pay, R.id.rb_wechat, () -> "支付失败!".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(pay.isFinishing());

        PayTask.answerForTest("9000");
        choose(pay, R.id.rb_alipay, pay::isFinishing);
        assertEquals(1, orderRefreshes.get());
        // Alipay tells the platform, not the app: the order is paid once its notice comes.
        JSONObject payment = lastPayment();
        assertEquals("alipay", payment.getString("payType"));
        CommerceRoutes.paymentNotified(broker.server, payment.getString("orderNumber"));
        assertEquals(CommerceRoutes.ORDER_PAID, order(orderId).getStatus());

        long second = OrderTest.book(OrderTest.quote());
        ToPayActivity offline = openToPay(order(second));
        choose(offline, R.id.rb_line, offline::isFinishing);
        assertEquals(2, orderRefreshes.get());
        assertEquals(CommerceRoutes.ORDER_PAID, order(second).getStatus());
    }

    /** Jobs 1 and 2: the QR payment shows the server's pay code; the code input hands six digits back. */
    @Test
    public void qrPaymentShowsThePayCodeAndTheCodeInputReturnsDigits() throws Exception {
        long orderId = OrderTest.book(OrderTest.quote());
        OrderEntity order = order(orderId);
        ToPayActivity pay = openToPay(order);
        Intent[] next = new Intent[1];
        choose(pay, R.id.rb_scan, () -> (next[0] = shadowOf(pay).getNextStartedActivity()) != null);
        assertEquals(PayQRCodeActivity.class.getName(), next[0].getComponent().getClassName());

        PayQRCodeActivity qr = Robolectric.buildActivity(PayQRCodeActivity.class, next[0]).setup().get();
        assertEquals(order.getBranchPrice(), ((TextView) qr.findViewById(R.id.tv_amount)).getText().toString());
        waitFor(() -> ((ImageView) qr.findViewById(R.id.iv_code)).getDrawable() != null);   // the pay code shows
        waitFor(() -> !CommerceRoutes.payments(broker.server).isEmpty());
        JSONObject payment = CommerceRoutes.payments(broker.server).get(0);
        assertEquals("alicodepay", payment.getString("payType"));
        assertEquals(orderId, payment.getLongValue("orderId"));
        CommerceRoutes.paymentNotified(broker.server, payment.getString("orderNumber"));
        assertEquals(CommerceRoutes.ORDER_PAID, order(orderId).getStatus());
        qr.findViewById(R.id.tv_submit).performClick();
        assertTrue(qr.isFinishing());

        Intent codeInput = new Intent(RuntimeEnvironment.getApplication(), PayQRCodeInputActivity.class);
        codeInput.putExtra("qrCodeContent", payment.getString("content"));
        PayQRCodeInputActivity input = Robolectric.buildActivity(PayQRCodeInputActivity.class, codeInput).setup().get();
        type(input, "20481");
        assertEquals("1", ((TextView) input.findViewById(R.id.tv_number_5)).getText().toString());
        type(input, "7");
        assertTrue(input.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(input).getResultCode());
        assertEquals("204817", shadowOf(input).getResultIntent().getStringExtra("number"));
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
        waitFor(() -> shadowOf(screen).peekNextStartedActivity() != null);
        Intent success = shadowOf(screen).getNextStartedActivity();
        assertEquals(RechargeSuccessActivity.class.getName(), success.getComponent().getClassName());
        assertEquals("支付宝支付", success.getStringExtra("type"));

        assertEquals("0.00", new PayApi().getBalance().getBalance());
        CommerceRoutes.paymentNotified(broker.server, CommerceRoutes.payments(broker.server).get(0).getString("orderNumber"));
        assertEquals("200.00", new PayApi().getBalance().getBalance());
        assertEquals("200.00", new AccountApi().listAccountRecords(1).get(0).getAmount());
    }

    /** Job 3, deposit: the deposit screen passes what is owed; paid, it becomes the deposit. */
    @Test
    public void depositRechargePaysWhatIsOwed() throws Exception {
        broker.broker.put("payable", "500.00");   // what the platform asks of this broker
        PayTask.answerForTest("9000");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RechargeActivity.class);
        intent.putExtra("amount", "500.00");      // as MyPromiseMoneyActivity starts it
        final RechargeActivity screen = Robolectric.buildActivity(RechargeActivity.class, intent).setup().get();
        assertFalse(screen.findViewById(R.id.et_price).isEnabled());
        ((RadioGroup) screen.findViewById(R.id.rg_payType)).check(R.id.rb_pay_alipay);
        screen.findViewById(R.id.tv_toPay).performClick();
        waitFor(() -> shadowOf(screen).peekNextStartedActivity() != null);
        assertEquals("500.00", shadowOf(screen).getNextStartedActivity().getStringExtra("amount"));

        JSONObject payment = CommerceRoutes.payments(broker.server).get(0);
        assertEquals("500.00", payment.getString("amount"));
        CommerceRoutes.paymentNotified(broker.server, payment.getString("orderNumber"));
        assertEquals("500.00", broker.broker.getString("deposit"));
        assertEquals("0.00", broker.broker.getString("payable"));
        assertEquals("0.00", broker.broker.getString("balance"));
    }

    /** Job 3 in WeChat Pay: the request goes to the WeChat app; its answer comes back through WXPayEntryActivity. */
    @Test
    public void rechargeByWeChatPay() throws Exception {
        installWeChat();
        final RechargeActivity screen = Robolectric.buildActivity(RechargeActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), RechargeActivity.class)).setup().get();
        ((EditText) screen.findViewById(R.id.et_price)).setText("50");
        screen.findViewById(R.id.tv_toPay).performClick();   // WeChat Pay is checked first
        Intent[] toWeChat = new Intent[1];
        waitFor(() -> (toWeChat[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        assertEquals("com.tencent.mm", toWeChat[0].getComponent().getPackageName());
        assertNull(shadowOf(screen).peekNextStartedActivity());

        Robolectric.buildActivity(WXPayEntryActivity.class, weChatAnswers(0)).setup();
        waitFor(() -> shadowOf(screen).peekNextStartedActivity() != null);
        assertEquals("微信支付", shadowOf(screen).getNextStartedActivity().getStringExtra("type"));
    }

    /** Without the Alipay app nothing is paid: the stand-in answers unpaid and the balance stays. */
    @Test
    public void unpaidRechargeLeavesTheBalance() throws Exception {
        final RechargeActivity screen = Robolectric.buildActivity(RechargeActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), RechargeActivity.class)).setup().get();
        ((EditText) screen.findViewById(R.id.et_price)).setText("200");
        ((RadioGroup) screen.findViewById(R.id.rg_payType)).check(R.id.rb_pay_alipay);
        screen.findViewById(R.id.tv_toPay).performClick();
        waitFor(() -> "支付失败！".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(null, shadowOf(screen).peekNextStartedActivity());
        assertEquals("0.00", new PayApi().getBalance().getBalance());
    }

    /** Job 4: a withdrawal to the bound card; more than the balance is refused by the server. */
    @Test
    public void withdrawalOpensTheSuccessPage() throws Exception {
        broker.broker.put("balance", "100.00");
        bindCard();
        GetCashActivity screen = Robolectric.buildActivity(GetCashActivity.class).setup().get();
        TextView balance = screen.findViewById(R.id.tv_balance);
        waitFor(() -> "花生账户余额 ￥100.00".equals(balance.getText().toString()));
        assertEquals("示例银行(00001)", ((TextView) screen.findViewById(R.id.tv_account)).getText().toString());

        EditText amount = screen.findViewById(R.id.et_cash);
        amount.setText("100.01");
        screen.findViewById(R.id.tv_commit).performClick();
        waitFor(() -> "提现失败！（余额不足）".equals(ShadowToast.getTextOfLatestToast()));
        amount.setText("60");
        screen.findViewById(R.id.tv_commit).performClick();
        Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = shadowOf(screen).getNextStartedActivity()) != null);
        assertEquals(GetCashSuccessActivity.class.getName(), next[0].getComponent().getClassName());
        assertEquals("测试经纪人", next[0].getStringExtra("account"));
        assertEquals("40.00", broker.broker.getString("balance"));

        GetCashSuccessActivity done = Robolectric.buildActivity(GetCashSuccessActivity.class, next[0]).setup().get();
        assertEquals("￥60", ((TextView) done.findViewById(R.id.tv_amount)).getText().toString());
    }

    /** Withdrawal rules (the screen sends any amount typed): a bank card, a proper amount, at least 1 yuan. */
    @Test
    public void withdrawalLimits() throws Exception {
        broker.broker.put("balance", "100.00");
        PayApi api = new PayApi();
        expectError(4005, () -> api.createTransferRecord("50"));
        broker.broker.put("accountNumber", "6222000000000000");
        expectError(1002, () -> api.createTransferRecord("0.001"));
        expectError(4006, () -> api.createTransferRecord("0.50"));
        assertTrue(api.createTransferRecord("100"));
        assertEquals("0.00", api.getBalance().getBalance());
    }

    /** Job 5: a bill settled in Alipay opens the success page; the statement shows it once paid. */
    @Test
    public void billSettledByAlipay() throws Exception {
        PayTask.answerForTest("9000");
        PayToAccountActivity screen = Robolectric.buildActivity(PayToAccountActivity.class).setup().get();
        ((EditText) screen.findViewById(R.id.et_price)).setText("88.505");
        assertEquals("88.50", ((EditText) screen.findViewById(R.id.et_price)).getText().toString());
        ((RadioGroup) screen.findViewById(R.id.rg_payType)).check(R.id.rb_pay_alipay);
        screen.findViewById(R.id.tv_toPay).performClick();
        Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = shadowOf(screen).getNextStartedActivity()) != null);
        assertEquals(GetCashSuccessActivity.class.getName(), next[0].getComponent().getClassName());
        assertEquals("结账成功", next[0].getStringExtra("type"));

        JSONObject bill = CommerceRoutes.payments(broker.server).get(0);
        assertEquals("88.50", bill.getString("amount"));
        CommerceRoutes.paymentNotified(broker.server, bill.getString("orderNumber"));
        assertEquals("-88.50", new AccountApi().listAccountRecords(1).get(0).getAmount());
    }

    /** Job 5: a bill made for Alipay is paid in Alipay, though WeChat Pay is tapped while the bill is being made. */
    @Test
    public void billIsPaidThroughThePayTypeItWasMadeFor() throws Exception {
        PayTask.answerForTest("9000");
        PayToAccountActivity screen = Robolectric.buildActivity(PayToAccountActivity.class).setup().get();
        ((EditText) screen.findViewById(R.id.et_price)).setText("30");
        RadioGroup payType = screen.findViewById(R.id.rg_payType);
        payType.check(R.id.rb_pay_alipay);
        screen.findViewById(R.id.tv_toPay).performClick();
        payType.check(R.id.rb_pay_wechat);   // the user changes their mind before the bill comes back
        Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = shadowOf(screen).getNextStartedActivity()) != null || ShadowToast.getLatestToast() != null);
        assertEquals("alipay", CommerceRoutes.payments(broker.server).get(0).getString("payType"));
        assertEquals("paid through another channel: " + ShadowToast.getTextOfLatestToast(),
                GetCashSuccessActivity.class.getName(), next[0] == null ? null : next[0].getComponent().getClassName());
        assertEquals("30", next[0].getStringExtra("amount"));
    }

    /** Job 6: the statement loads ten lines a page and the next page at the bottom of the list. */
    @Test
    public void statementIsPaged() throws Exception {
        broker.broker.put("balance", "100.00");
        bindCard();
        for (int i = 1; i <= 12; i++) {
            new PayApi().createTransferRecord(i + ".00");
        }
        // As on a phone the user has touched: no row is selected, so the list opens at its top.
        InstrumentationRegistry.getInstrumentation().setInTouchMode(true);
        AccountDetailActivity screen = Robolectric.buildActivity(AccountDetailActivity.class).setup().get();
        ListView list = (ListView) ((PullToRefreshBase<?>) screen.findViewById(R.id.common_fragment_listview)).getRefreshableView();
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 10 + list.getFooterViewsCount());
        View first = list.getAdapter().getView(0, null, list);
        assertEquals("-12.00", ((TextView) first.findViewById(R.id.tv_amount)).getText().toString());
        assertEquals("提现到银行卡", ((TextView) first.findViewById(R.id.tv_type)).getText().toString());

        list.setSelection(list.getAdapter().getCount() - 1);
        waitFor(() -> list.getAdapter().getCount() == 12 + list.getFooterViewsCount());
        assertEquals("-1.00", ((TextView) list.getAdapter().getView(11, null, list).findViewById(R.id.tv_amount)).getText().toString());
    }

    /** Job 7: forgotten pay password: SMS code (a wrong one is refused), then the new password twice. */
    @Test
    public void payPasswordResetBySmsCode() throws Exception {
        Activity mine = Robolectric.buildActivity(Activity.class).setup().get();
        PayPasswordActivity.launch(mine, "13900000001");   // as MineCenterFragment starts it
        PayPasswordActivity start = Robolectric.buildActivity(PayPasswordActivity.class,
                shadowOf(mine).getNextStartedActivity()).setup().get();
        start.findViewById(R.id.fl_right).performClick();
        Intent toCode = shadowOf(start).getNextStartedActivity();
        assertEquals(PayPasswordCodeActivity.class.getName(), toCode.getComponent().getClassName());

        PayPasswordCodeActivity code = Robolectric.buildActivity(PayPasswordCodeActivity.class, toCode).setup().get();
        assertEquals("13900000001", ((TextView) code.findViewById(R.id.tv_phone)).getText().toString());
        code.findViewById(R.id.btn_code).performClick();
        waitFor(() -> "验证码已经发送".equals(ShadowToast.getTextOfLatestToast()));
        String sent = CommerceRoutes.lastPasswordSmsCode(broker.server, broker.id());
        ((EditText) code.findViewById(R.id.et_code)).setText("000000".equals(sent) ? "111111" : "000000");
        code.findViewById(R.id.tv_submit).performClick();
        waitFor(() -> "更新密码失败:验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(code).peekNextStartedActivity());
        ((EditText) code.findViewById(R.id.et_code)).setText(sent);
        code.findViewById(R.id.tv_submit).performClick();
        Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = shadowOf(code).getNextStartedActivity()) != null);
        assertEquals(PayPasswordSetActivity.class.getName(), next[0].getComponent().getClassName());

        setPassword(next[0], "654321");
        assertEquals(CommerceRoutes.passwordHash("654321", broker.id()), broker.broker.getString("payPassword"));
    }

    /** Job 1 without a pay password: the pay screen offers to set one; the first one needs no SMS code. */
    @Test
    public void firstPayPasswordIsSetFromThePayScreen() throws Exception {
        broker.broker.remove("payPassword");
        ToPayActivity pay = openToPay(order(OrderTest.book(OrderTest.quote())));
        DialogFragment[] offer = new DialogFragment[1];
        choose(pay, R.id.rb_solnetro, () -> (offer[0] = (DialogFragment) pay.getSupportFragmentManager()
                .findFragmentByTag("dialog_set_pay_password")) != null);
        assertTrue(pay.findViewById(R.id.tv_checkPay).isEnabled());
        offer[0].getView().findViewById(R.id.tv_right).performClick();   // 去设置
        Intent next = shadowOf(pay).getNextStartedActivity();
        assertEquals(PayPasswordSetActivity.class.getName(), next.getComponent().getClassName());

        setPassword(next, "246810");
        assertEquals(CommerceRoutes.passwordHash("246810", broker.id()), broker.broker.getString("payPassword"));
    }

    /** Balance payment rules: the password must match (same hash) and the balance must cover the order. */
    @Test
    public void balancePaymentChecksPasswordAndBalance() throws Exception {
        long orderId = OrderTest.book(OrderTest.quote());
        PayApi api = new PayApi();
        expectError(4011, () -> api.payOrderWithPassword(String.valueOf(orderId), "daopay", "111111"));
        expectError(4002, () -> api.payOrderWithPassword(String.valueOf(orderId), "daopay", "123456"));
        assertFalse(CommerceRoutes.state(broker.server).orders.get(orderId).getBooleanValue("paid"));
    }

    // ------------------------------------------------------------------ helpers

    /** Opens the pay screen as the order screens do (ToPayActivity.start) and waits for the server's pay types. */
    private static ToPayActivity openToPay(OrderEntity order) throws Exception {
        Activity orderScreen = Robolectric.buildActivity(Activity.class).setup().get();
        ToPayActivity.start(orderScreen, String.valueOf(order.getId()), order.getBranchPrice(), order.getOrderType());
        Intent intent = shadowOf(orderScreen).peekNextStartedActivity();
        shadowOf(orderScreen).clearNextStartedActivities();
        ToPayActivity pay = Robolectric.buildActivity(ToPayActivity.class, intent).setup().get();
        assertEquals("￥" + order.getBranchPrice(), ((TextView) pay.findViewById(R.id.tv_payPrice)).getText().toString());
        for (int id : new int[]{R.id.rb_solnetro, R.id.rb_wechat, R.id.rb_alipay, R.id.rb_scan, R.id.rb_line}) {
            waitFor(() -> pay.findViewById(id).getVisibility() == View.VISIBLE);
        }
        return pay;
    }

    private static <T> T choose(ToPayActivity pay, int option, java.util.concurrent.Callable<T> outcome) throws Exception {
        ((RadioGroup) pay.findViewById(R.id.rg_payType)).check(option);
        pay.findViewById(R.id.tv_checkPay).performClick();
        Object[] result = new Object[1];
        waitFor(() -> {
            result[0] = outcome.call();
            return result[0] != null && !Boolean.FALSE.equals(result[0]);
        });
        @SuppressWarnings("unchecked") T t = (T) result[0];
        return t;
    }

    private JSONObject lastPayment() {
        java.util.List<JSONObject> all = CommerceRoutes.payments(broker.server);
        return all.get(all.size() - 1);
    }

    private OrderEntity order(long orderId) throws Exception {
        return new cn.solnetro.base.order.api.OrderApi().getOrderDetails(orderId).getOrder();
    }

    /** Digits typed on the screen's number pad; the screens act 100 ms after the sixth. */
    private static void type(Activity screen, String digits) {
        for (char c : digits.toCharArray()) {
            screen.findViewById(KEYS[c - '0']).performClick();
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
    }

    /** The new password typed twice on the set screen, until the screen shows it is done. */
    private static void setPassword(Intent toSet, String password) throws Exception {
        PayPasswordSetActivity set = Robolectric.buildActivity(PayPasswordSetActivity.class, toSet).setup().get();
        type(set, password);
        assertEquals("请再输入一遍您刚才设置的密码", ((TextView) set.findViewById(R.id.tv_des)).getText().toString());
        type(set, password);
        waitFor(() -> set.findViewById(R.id.ll_finish).getVisibility() == View.VISIBLE);
    }

    /** A bank card as MyBankCardActivity binds it: on the server and in the stored sign-in. */
    private void bindCard() {
        broker.broker.put("accountNumber", "6222000000000001");
        broker.broker.put("bankName", "示例银行");
        broker.broker.put("ownerName", "测试经纪人");
        JavaLoginInfo info = JavaLoginInfo.get();
        info.getBroker().setAccountNumber("6222000000000001");
        info.getBroker().setBankName("示例银行");
        info.getBroker().setOwnerName("测试经纪人");
        JavaLoginInfo.set(info);
    }

    /** A WeChat app the WeChat SDK trusts (signed as the SDK checks, naming its pay entry as WeChat does). */
    private static void installWeChat() throws Exception {
        java.lang.reflect.Field certificate = Class.forName("com.tencent.mm.opensdk.openapi.WXApiImplComm").getDeclaredField("WX_APP_SIGNATURE");
        certificate.setAccessible(true);
        PackageInfo weChat = new PackageInfo();
        weChat.packageName = "com.tencent.mm";
        weChat.signatures = new Signature[]{new Signature((String) certificate.get(null))};
        weChat.applicationInfo = new ApplicationInfo();
        weChat.applicationInfo.packageName = "com.tencent.mm";
        weChat.applicationInfo.metaData = new Bundle();
        weChat.applicationInfo.metaData.putString("com.tencent.mm.BuildInfo.OPEN_SDK_PAY_ENTRY_CLASSNAME", "com.tencent.mm.PayEntry");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(weChat);
    }

    /** What WeChat sends the app's WXPayEntryActivity when the user is done (errCode 0: paid). */
    private static Intent weChatAnswers(int errCode) {
        PayResp resp = new PayResp();
        resp.errCode = errCode;
        Bundle answer = new Bundle();
        resp.toBundle(answer);
        answer.putString("wx_token_key", "com.tencent.mm.openapi.token");
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = RuntimeEnvironment.getApplication().getPackageName();
        args.targetClassName = args.targetPkgName + ".wxapi.WXPayEntryActivity";
        args.bundle = answer;
        args.content = "weixin://sendresp";
        MMessageActV2.send(RuntimeEnvironment.getApplication(), args);
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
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
