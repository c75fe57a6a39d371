/*
 * Runs the recharge screen: the user enters or receives an amount, picks a pay type, and the app
 * asks the server for a payment order, then hands it to PayManager. requestPay checks the input
 * and starts one of two background tasks; the task's onSuccess stores the pay type in orderPayType
 * and calls startPay, which maps that type to a PayChannel. Pay-result broadcasts are handled by
 * payReceiver, which opens RechargeSuccessActivity on success or shows a toast otherwise. The
 * receiver is registered in onCreate and unregistered in onDestroy.
 */
package cn.solnetro.branch.pay.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import cn.callalin.android.core.api.async.AsyncExecutor;
import cn.callalin.android.core.api.async.WeakTask;
import cn.callalin.android.core.api.exception.ApiException;
import cn.callalin.android.core.api.exception.HttpException;
import cn.callalin.android.core.api.exception.InternalException;
import cn.callalin.android.core.ui.DialogUtils;
import cn.callalin.android.pay.PayChannel;
import cn.callalin.android.pay.PayManager;
import cn.callalin.android.pay.PayRequest;
import cn.callalin.android.ui.framework.activity.BaseTitleActivity;
import cn.solnetro.base.common.helper.BroadcastHelper;
import cn.solnetro.base.common.helper.ClickTracker;
import cn.solnetro.branch.R;
import cn.solnetro.branch.utils.StringUtils;
import cn.solnetro.branch.pay.account.PayApi;
import cn.solnetro.branch.pay.bean.PayToAccountBean;

import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

public class RechargeActivity extends BaseTitleActivity {
    /**
     * Static, so one map is shared by every instance; it is filled once by the static block below,
     * and its keys must match the entries of payTypes or startPay gets a null channel.
     */
    private static HashMap<String, PayChannel> channelMap = new HashMap<String, PayChannel>();
    /**
     * Order must match the radio buttons in rg_payType: the checked button at index i selects
     * payTypes[i], and the success label array in payReceiver uses the same order.
     */
    private String[] payTypes = {"wxpay", "alipay"};
    private EditText amountInput;
    private RadioGroup payTypeGroup;
    private BroadcastReceiver payReceiver;
    /**
     * Preset amount from the launching intent's "amount" extra; when non-empty it locks the input
     * and switches requestPay to the deposit-recharge request.
     */
    private String amount;
    /**
     * Written by the task right before startPay, which reads it to pick the channel.
     */
    private String orderPayType;

    static {
        channelMap.put("alipay",PayChannel.ALIPAY_APP);
        channelMap.put("wxpay",PayChannel.WEIXIN_APP);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        amount = getIntent().getStringExtra("amount");
        getTitleShadow().setVisibility(View.GONE);
        FrameLayout resourceContainer = (FrameLayout) findViewById(R.id.ui_framework__fragment_container);
        // The recharge layout must be inflated into the container before the findViewById calls
        // below, or they return views that do not exist.
        resourceContainer.addView(View.inflate(this, R.layout.activity_recharge, null));
        // On success it reads the amount from the input field, not the preset field, and finishes
        // this screen after starting the success screen. The network-error and processing actions
        // are registered too but reach the default branch, so they show the generic failure toast.
        payReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent)
            {
                switch (intent.getAction()) {
                    case "cn.callalin.android.pay.ACTION_PAY_SUCCESS":
                        String amount = amountInput.getText().toString();
                        Intent lintent = new Intent(getApplicationContext(), RechargeSuccessActivity.class);
                        for (int i = 0; i < payTypeGroup.getChildCount(); i++) {
                            RadioButton button = (RadioButton) payTypeGroup.getChildAt(i);
                            if (button.isChecked()) {
                                if (i <= payTypes.length - 1) {
                                    // Labels run parallel to payTypes, e.g. index 1 checked gives
                                    // the Alipay label; if no listed button is checked the "type"
                                    // extra stays unset.
                                    lintent.putExtra("type", new String[]{"微信支付", "支付宝支付"}[i]);
                                    break;
                                }
                            }
                        }
                        lintent.putExtra("amount", amount);
                        startActivity(lintent);
                        finish();
                        break;
                    case "cn.callalin.android.pay.ACTION_PAY_FAILURE":
                        DialogUtils.showToast("支付失败！");
                        break;
                    case "cn.callalin.android.pay.ACTION_PAY_CANCELED":
                        DialogUtils.showToast("支付已取消");
                        break;
                    default:
                        DialogUtils.showToast("支付出现问题，支付失败!");
                        break;
                }
            }
        };
        BroadcastHelper.getManager().registerReceiver(payReceiver,
                "cn.callalin.android.pay.ACTION_PAY_SUCCESS",
                "cn.callalin.android.pay.ACTION_PAY_FAILURE",
                "cn.callalin.android.pay.ACTION_PAY_CANCELED",
                "cn.callalin.android.pay.ACTION_NETWORK_ERROR",
                "cn.callalin.android.pay.ACTION_PAY_PROCESSING");
        payTypeGroup = (RadioGroup) findViewById(R.id.rg_payType);
        // Preselects the first button (wxpay), so getPayType normally finds a checked button.
        payTypeGroup.check(payTypeGroup.getChildAt(0).getId());
        findViewById(R.id.tv_toPay).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestPay();
            }
        });
        amountInput = (EditText) findViewById(R.id.et_price);
        amountInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String text = s.toString();
                // Keep at most two digits after the decimal point
                if (StringUtils.isNotEmpty(text)) {
                    if (text.contains(".")) {
                        int afterDotCount = 0;
                        int dotIndex = text.indexOf(".");
                        // Counts digits beyond the second decimal: for "12.345", 6 - 2 - 2 - 1 =
                        // 1, so one character is cut to give "12.34"; for "12.3" the count is -1
                        // and nothing changes.
                        afterDotCount = text.length() - dotIndex - 2 - 1;
                        if (afterDotCount > 0) {
                            // setText fires this watcher again, but the shortened text gives a
                            // count of 0 so it stops; the cursor is moved to the end because
                            // setText resets the selection.
                            amountInput.setText(text.subSequence(0, text.length() - afterDotCount));
                            amountInput.setSelection(amountInput.getText().toString().length());
                        }
                    }
                }
            }
        });
        // A preset amount is shown and made read-only so the user can only choose the pay type.
        if (StringUtils.isNotEmpty(amount)){
            amountInput.setText(amount);
            amountInput.setEnabled(false);
        }
    }

    private void requestPay() {
        ClickTracker.trackPayment();
        String amountStr = amountInput.getText().toString();
        // Only emptiness is checked here; the digit limit comes from the watcher above.
        if (StringUtils.isEmpty(amountStr)) {
            DialogUtils.showToast("您还没有输入转账金额");
            return;
        }
        String payType = getPayType();
        if (payType == null) {
            DialogUtils.showToast("您还没有选择支付方式");
            return;
        }
        WeakTask<RechargeActivity, PayToAccountBean> task;
        // Branches on the preset field, not amountStr: with a preset the server request carries
        // only the pay type, otherwise it carries the typed amount.
        if (StringUtils.isNotEmpty(amount)){
            task = new PayTypeInfoTask(this, payType);
        }else{
            task = new AmountPayInfoTask(this, amountStr, payType);
        }
        AsyncExecutor.execute(task);
    }

    /**
     * Returns null when no button among the first payTypes.length children is checked.
     */
    private String getPayType() {
        for (int i = 0; i < payTypeGroup.getChildCount(); i++) {
            RadioButton button = (RadioButton) payTypeGroup.getChildAt(i);
            if (button.isChecked()) {
                if (i <= payTypes.length - 1) {
                    return payTypes[i];
                }
            }
        }
        return null;
    }

    private void startPay(PayToAccountBean entity) {
        PayRequest payRequest = new PayRequest();
        payRequest.setContent(entity.getContent());
        payRequest.setOrderNumber(entity.getOrderId());
        // The channel comes from the pay type the order was requested with, through the keys
        // filled in the static block.
        payRequest.setPayChannel(channelMap.get(orderPayType));
        PayManager.pay(RechargeActivity.this, payRequest);
    }

    @Override
    protected String getPageTitle() {
        return "充值";
    }

    /**
     * Used when an amount came with the intent; call runs off the UI thread through AsyncExecutor
     * and fetches a deposit order for the pay type alone. The activity is reached through
     * getTarget.
     */
    private static class PayTypeInfoTask extends WeakTask<RechargeActivity, PayToAccountBean> {
        private final String payType;

        PayTypeInfoTask(RechargeActivity activity, String payType) {
            super(activity);
            this.payType = payType;
        }

        @Override
        public PayToAccountBean call() throws ApiException, HttpException, InternalException {
            return fetchPayInfo();
        }

        @Override
        public void onSuccess(PayToAccountBean result) {
            dispatchPay(result);
        }

        public PayToAccountBean fetchPayInfo() throws ApiException, HttpException, InternalException {
            return new PayApi().depositRecharge(payType);
        }

        /**
         * orderPayType is set before startPay because startPay reads it to choose the channel.
         */
        public void dispatchPay(PayToAccountBean result) {
            RechargeActivity activity = getTarget();
            activity.orderPayType = payType;
            activity.startPay(result);
        }

        @Override
        public void onError(Exception e) {
            // Shows the exception message inside the failure text; no order is started.
            DialogUtils.showToast("拉取支付信息失败（" + e.getMessage() + ")");
        }
    }

    /**
     * Used when the user typed the amount; same flow as PayTypeInfoTask, but the server call also
     * sends the amount string as entered.
     */
    private static class AmountPayInfoTask extends WeakTask<RechargeActivity, PayToAccountBean> {
        private final String amount;
        private final String payType;

        AmountPayInfoTask(RechargeActivity activity, String amount, String payType) {
            super(activity);
            this.amount = amount;
            this.payType = payType;
        }

        @Override
        public PayToAccountBean call() throws ApiException, HttpException, InternalException {
            return fetchPayInfo();
        }

        @Override
        public void onSuccess(PayToAccountBean result) {
            dispatchPay(result);
        }

        public PayToAccountBean fetchPayInfo() throws ApiException, HttpException, InternalException {
            return new PayApi().createRecharge(amount, payType);
        }

        public void dispatchPay(PayToAccountBean result) {
            RechargeActivity activity = getTarget();
            activity.orderPayType = payType;
            activity.startPay(result);
        }

        @Override
        public void onError(Exception e) {
            DialogUtils.showToast("拉取支付信息失败（" + e.getMessage() + ")");
        }
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate.
        BroadcastHelper.getManager().unregister(payReceiver);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Analytics session and page tracking are paired here and in onPause under the same page
        // name.
        MobclickAgent.onResume(this);
        MobclickAgent.onPageStart("充值页面");
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
        MobclickAgent.onPageEnd("充值页面");
    }
}
