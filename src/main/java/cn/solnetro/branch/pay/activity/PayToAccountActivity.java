/*
 * Checks out a bill. The user enters an amount and picks WeChat or Alipay. submitPayment checks
 * both, and PayInfoCallback asks PayApi to create the bill. When the bill comes back, its amount
 * and pay type are stored in billAmount and billPayType, and then startPay runs. startPay
 * registers a one-time local receiver for the pay library's result actions, builds a PayRequest
 * from the bill's content and order id, and picks the channel through channelMap. On success it
 * opens GetCashSuccessActivity with type "结账成功", while this page stays underneath it.
 */
package cn.solnetro.branch.pay.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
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
import cn.solnetro.branch.R;
import cn.solnetro.branch.pay.account.PayApi;
import cn.solnetro.branch.pay.bean.PayToAccountBean;
import cn.solnetro.branch.utils.StringUtils;

import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

/**
 * 结账付款
 */
public class PayToAccountActivity extends BaseTitleActivity {

    /**输入支付金额*/
    private EditText priceInput;
    /**支付类型，如wxpay、alipay*/
    private String[] payTypes = new String[] {"wxpay", "alipay"};
    /**支付类型和PayChannel类中常量映射关系*/
    private static HashMap<String, PayChannel> channelMap = new HashMap<>();

    /**
     * The index of a checked child in this group selects the entry of payTypes at the same
     * position.
     */
    private RadioGroup payTypeGroup;

    /**当前账单的支付金额和支付类型*/
    private String billAmount;
    /**
     * Set only in onPayInfoLoaded, just before startPay runs. Until a bill has been created, both
     * are null.
     */
    private String billPayType;

    static {
        // The keys must match the strings in payTypes, because the pay type chosen in the UI is
        // looked up here to find the channel.
        channelMap.put("alipay", PayChannel.ALIPAY_APP);
        channelMap.put("wxpay", PayChannel.WEIXIN_APP);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getTitleShadow().setVisibility(View.GONE); //隐藏标题栏阴影

        // The page layout is added to the base class's fragment container instead of calling
        // setContentView, so the base title bar stays in place.
        FrameLayout contentFrame = (FrameLayout) findViewById(R.id.ui_framework__fragment_container);
        contentFrame.addView(View.inflate(this, R.layout.activity_pay_to_account, null));

        payTypeGroup = (RadioGroup) findViewById(R.id.rg_payType);

        //绑定确认支付按钮点击事件
        findViewById(R.id.tv_toPay).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitPayment(); //提交支付
            }
        });

        priceInput = (EditText) findViewById(R.id.et_price);
        priceInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                String text = s.toString();
                if (StringUtils.isNotEmpty(text) && text.contains(".")) { //如果是带有小数点
                    int index = text.indexOf(".");
                    // Any digits past the second decimal are cut off: "8.999" gives length 1 and
                    // becomes "8.99". The setText call runs the watcher again, and that second run
                    // makes no change.
                    int length = text.length() - index - 3; //统计超出两位的小数位数
                    if (length > 0) { //如果输入了三位及以上小数则保留两位小数
                        priceInput.setText(text.subSequence(0, text.length() - length));
                        //设置光标位置到EditText内容末尾
                        priceInput.setSelection(priceInput.getText().toString().length());
                    }
                }
            }
        });


    }


    @Override
    protected String getPageTitle() {
        return "结账";
    }

    /**
     * 提交支付
     */
    private void submitPayment() {
        //获取输入的支付金额
        String price = priceInput.getText().toString();
        //验证支付信息
        if (StringUtils.isEmpty(price)) {
            // Only empty text is refused here. The amount is sent on as typed, limited to two
            // decimals by the watcher.
            DialogUtils.showToast("您还没有输入转账金额");
            return;
        }
        // Nothing is sent unless a radio button that has a matching payTypes entry is checked.
        if (getSelectedPayType() == null) {
            DialogUtils.showToast("您还没有选择支付方式");
            return;
        }
        // startPay uses the amount and pay type the bill was created with.
        AsyncExecutor.execute(new PayInfoCallback(this, price, getSelectedPayType()));
    }

    /**
     * 获取所选支付类型
     *
     * @return 返回所选的支付类型
     */
    private String getSelectedPayType() {
        // Each child is cast to RadioButton, so the group must hold only radio buttons. If no
        // child is checked, or the checked child's index is past the end of payTypes, the result
        // is null.
        for (int i = 0; i < payTypeGroup.getChildCount(); i++) {
            RadioButton rb = (RadioButton) payTypeGroup.getChildAt(i);
            if (rb.isChecked() && i <= payTypes.length - 1) {
                return payTypes[i];
            }
        }
        return null;
    }

    /**
     * 唤起支付
     *
     * @param payInfo 支付信息
     */
    private void startPay(PayToAccountBean payInfo) {
        // The amount is copied into a final local when the receiver is made. A later bill that
        // changes billAmount therefore doesn't change the amount this receiver reports.
        final String paidAmount = billAmount;
        IntentFilter filter = new IntentFilter();
        filter.addAction("cn.callalin.android.pay.ACTION_PAY_SUCCESS");
        filter.addAction("cn.callalin.android.pay.ACTION_PAY_FAILURE");
        filter.addAction("cn.callalin.android.pay.ACTION_PAY_CANCELED");
        filter.addAction("cn.callalin.android.pay.ACTION_NETWORK_ERROR");
        filter.addAction("cn.callalin.android.pay.ACTION_PAY_PROCESSING");
        // A new receiver is registered on each call. It unregisters itself after the first
        // matching broadcast, so it handles exactly one result.
        LocalBroadcastManager.getInstance(this).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                if (action.equals("cn.callalin.android.pay.ACTION_PAY_CANCELED")) {
                    DialogUtils.showToast("支付已取消");
                } else if (action.equals("cn.callalin.android.pay.ACTION_PAY_FAILURE")) {
                    DialogUtils.showToast("支付失败！");
                } else if (action.equals("cn.callalin.android.pay.ACTION_PAY_SUCCESS")) {
                    // The amount is taken from the bill that was paid.
                    String amount = paidAmount;
                    //处理支付成功逻辑
                    Intent intentLoan = new Intent(getApplicationContext(), GetCashSuccessActivity.class);
                    intentLoan.putExtra("amount", amount);
                    intentLoan.putExtra("type", "结账成功");
                    startActivity(intentLoan);
                } else {
                    // Network errors, processing, and any other matched action all end up at this
                    // generic failure toast.
                    DialogUtils.showToast("支付出现问题，支付失败!");
                }
                // The receiver removes itself after whichever action arrives first, including a
                // failure or a cancel.
                LocalBroadcastManager.getInstance(PayToAccountActivity.this).unregisterReceiver(this);
            }
        }, filter);

        //创建支付请求
        PayRequest request = new PayRequest();
        // The content and order id come from the server's bill response, not from the values typed
        // on this page.
        request.setContent(payInfo.getContent());
        request.setOrderNumber(payInfo.getOrderId());
        // The channel is looked up from the bill's pay type through channelMap.
        PayChannel payChannel = channelMap.get(billPayType);
        request.setPayChannel(payChannel);
        PayManager.pay(this, request);
    }

    /**
     * 获取支付信息
     */
    private static class PayInfoCallback extends WeakTask {

        /**支付金额*/
        private final String amount;
        /**支付类型*/
        private final String payType;

        /**
         * The amount and pay type are stored at submit time, so they describe the bill the server
         * creates even if the inputs change later.
         */
        public PayInfoCallback(PayToAccountActivity activity, String price, String payType) {
            super(activity);
            this.amount = price;
            this.payType = payType;
        }

        @Override
        public Object call() throws ApiException, HttpException, InternalException {
            return requestPayInfo();
        }

        @Override
        public void onSuccess(Object o) {
            onPayInfoLoaded((PayToAccountBean)o);
        }

        public PayToAccountBean requestPayInfo() throws ApiException, HttpException, InternalException {
            // The values are sent exactly as they were read from the input field and the radio
            // group.
            return new PayApi().createPayBill(amount, payType);
        }

        public void onPayInfoLoaded(PayToAccountBean result) {
            PayToAccountActivity activity = (PayToAccountActivity)getTarget();
            // These must be set before startPay, because startPay reads both the amount and the
            // channel from these fields.
            activity.billAmount = amount;
            activity.billPayType = payType;
            activity.startPay(result);
        }

        @Override
        public void onError(Exception e) {
            // A failure only shows a toast; billAmount and billPayType keep their earlier values
            // and no payment starts.
            DialogUtils.showToast("拉取支付信息失败（" + e.getMessage() + ")");
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        // The page name given here matches the one passed to onPageEnd in onPause, so the two
        // calls pair up.
        MobclickAgent.onPageStart("结账付款页面");
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
        MobclickAgent.onPageEnd("结账付款页面");
    }
}
