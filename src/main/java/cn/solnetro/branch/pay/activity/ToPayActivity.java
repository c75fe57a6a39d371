/*
 * Shows a checkout screen for one order and carries out its payment through one of several
 * channels. onCreate reads the order id, amount and product type from the launching intent. It
 * then runs BalanceTask and PayTypesTask in the background to show the wallet balance and reveal
 * the radio buttons for the channels the server supports. Tapping the pay button routes the
 * checked radio to a server pay-info request (WeChat, Alipay, offline), a QR-code screen, or a
 * pay-password check followed by the password entry screen and PaymentTask. Every successful path
 * ends in onPaySuccess, and the click handler, the tasks and onActivityResult all share the
 * payType field and the enabled state of checkPayButton.
 */
package cn.solnetro.branch.pay.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import cn.callalin.android.core.api.exception.ApiException;
import cn.callalin.android.core.api.exception.HttpException;
import cn.callalin.android.core.api.exception.InternalException;
import cn.callalin.android.core.config.AppConfig;
import cn.callalin.android.core.utils.LogUtils;
import cn.callalin.android.pay.PayChannel;
import cn.callalin.android.pay.PayManager;
import cn.callalin.android.pay.PayRequest;
import cn.solnetro.base.common.dialog.OptionDialog;
import cn.solnetro.base.common.helper.BroadcastHelper;
import cn.callalin.android.core.utils.StringUtils;
import cn.solnetro.base.pay.PayPasswordInputActivity;
import cn.solnetro.base.pay.PayPasswordSetActivity;
import cn.solnetro.base.pay.api.PayQRCodeActivity;
import cn.solnetro.branch.R;
import cn.solnetro.branch.bean.MineCenterBean;
import cn.solnetro.branch.pay.account.AccountApi;
import cn.solnetro.branch.pay.bean.TypeBean;
import cn.solnetro.branch.pay.account.PayApi;

import com.alibaba.fastjson.JSON;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

public class ToPayActivity extends cn.callalin.android.ui.framework.activity.BaseTitleActivity {

    private TextView      amountView;
    private RadioGroup    payTypeGroup;
    private TextView      checkPayButton;
    private RadioButton   solnetroRadio;
    /**
     * orderId and amount come from intent extras in onCreate; orderId goes into every server
     * request, while amount is only displayed and forwarded to the password and QR-code screens.
     */
    private String        orderId;
    private String        amount;
    /**
     * productType comes from the "type" extra; it hides WeChat for 保险 and picks the analytics page
     * label in onResume and onPause.
     */
    private String        productType;
    /**
     * Written by onPayTypeChecked ("proxypay" or "daopay") before the password check and read
     * later in onActivityResult, so it must still hold the last password-based choice when the
     * entry screen returns.
     */
    private String        payType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getTitleShadow().setVisibility(View.GONE);
        FrameLayout contentLayout = findViewById(R.id.ui_framework__fragment_container);
        View        payView       = View.inflate(this, R.layout.activity_to_pay_broker, null);
        // The page layout goes into the base class's fragment container, so the lookups in
        // initViews find its views only after this addView.
        contentLayout.addView(payView);
        orderId = getIntent().getStringExtra("orderId");
        amount = getIntent().getStringExtra("amount");
        // initViews must run before the amount text is set and before the tasks start, because
        // those use amountView and solnetroRadio.
        initViews();
        // For an amount of "128.00" the label reads ￥128.00; a missing extra gives ￥null, since
        // StringBuilder appends a null String as "null".
        StringBuilder yuan = new StringBuilder("￥").append(amount);
        amountView.setText(yuan);
        // The two requests start independently; neither waits for the other, and their results
        // touch different views.
        cn.callalin.android.core.api.async.AsyncExecutor.execute(new BalanceTask(this));
        cn.callalin.android.core.api.async.AsyncExecutor.execute(new PayTypesTask(this, orderId));

    }

    /**
     * Loads the wallet balance and shows it beside the solnetro radio button.
     */
    private class BalanceTask extends cn.callalin.android.core.api.async.WeakTask {

        BalanceTask(ToPayActivity activity) {
            super(activity);
        }

        @Override
        public Object call() throws InternalException {
            return fetchBalance();
        }

        public MineCenterBean fetchBalance() throws InternalException {
            return new PayApi().getBalance();
        }

        @Override
        public void onSuccess(Object o) {
            applyBalance((MineCenterBean) o);
        }

        /**
         * Calls back into the activity through getTarget() and uses the balance string as
         * returned, e.g. "56.30" makes the radio read its label followed by (￥56.30).
         */
        public void applyBalance(MineCenterBean centerBean) {
            ((ToPayActivity) getTarget()).showBalance(centerBean.getBalance());
        }

    }

    private void showBalance(String balance) {
        // append adds to the existing label, so every call would add another bracketed balance;
        // onCreate starts BalanceTask once.
        solnetroRadio.append("(￥" + balance + ")");
    }

    /**
     * 跳转进行支付密码校验
     */
    private void verifyPayPassword(boolean isExist) {
        // true means the server reported an existing pay password; the entry screen receives the
        // amount, and its result comes back through onActivityResult.
        if (isExist) {
            Intent intent = new Intent(this, PayPasswordInputActivity.class);
            intent.putExtra("amount", amount);
            startActivityForResult(intent, 20481);
        } else {
            // No password yet: nothing is paid, so the pay button is usable again.
            checkPayButton.setEnabled(true);
            // Only the second callback is set, and it opens PayPasswordSetActivity; nothing
            // resumes the payment afterwards, so the user must tap pay again.
            OptionDialog dialog = new OptionDialog();
            dialog.setTitle("您还没有设置支付密码，是否现在设置")
                  .setCallbacks(null, new OptionDialog.Callback() {
                      @Override
                      public void onClick() {
                          PayPasswordSetActivity.launch(ToPayActivity.this, null);
                      }
                  })
                  .setButtonTexts("取消", "去设置");
            dialog.show(getSupportFragmentManager(), "dialog_set_pay_password");
        }
    }

    private void startNativePay(String orderString, PayChannel payChannel) {
        // The receiver is registered before PayManager.pay, so it is already listening when the
        // payment starts. NETWORK_ERROR and PROCESSING have no case of their own and fall into
        // default, which shows the generic failure toast.
        BroadcastHelper.getManager().registerOnce(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                switch (intent.getAction()) {
                    case "cn.callalin.android.pay.ACTION_PAY_SUCCESS":
                        onPaySuccess();
                        break;
                    case "cn.callalin.android.pay.ACTION_PAY_FAILURE":
                        cn.callalin.android.core.ui.DialogUtils.showToast("支付失败!");
                        break;
                    case "cn.callalin.android.pay.ACTION_PAY_CANCELED":
                        cn.callalin.android.core.ui.DialogUtils.showToast("支付被取消");
                        break;
                    default:
                        cn.callalin.android.core.ui.DialogUtils.showToast("支付出现问题，支付失败!");
                }
            }
        }, "cn.callalin.android.pay.ACTION_PAY_SUCCESS",
        "cn.callalin.android.pay.ACTION_PAY_FAILURE",
        "cn.callalin.android.pay.ACTION_PAY_CANCELED",
        "cn.callalin.android.pay.ACTION_NETWORK_ERROR",
        "cn.callalin.android.pay.ACTION_PAY_PROCESSING");
        // The request carries the order string returned by PayInfoTask together with this
        // activity's orderId and the chosen channel.
        PayRequest payRequest = new PayRequest();
        payRequest.setContent(orderString);
        payRequest.setOrderNumber(orderId);
        payRequest.setPayChannel(payChannel);
        PayManager.pay(this, payRequest);
    }

    /**
     * Shared end of every successful path: native pay success, PaymentTask status "100", and any
     * successful offline reply. It broadcasts ACTION_ORDER_REFRESH for listeners elsewhere, then
     * closes this page.
     */
    private void onPaySuccess() {
        BroadcastHelper.getManager().sendAction("cn.solnetro.base.ACTION_ORDER_REFRESH");
        cn.callalin.android.core.ui.DialogUtils.showToast("支付成功！！");
        finish();
    }

    /**
     * Submits a daopay or proxypay payment with the password entered on PayPasswordInputActivity.
     */
    private class PaymentTask extends cn.callalin.android.core.api.async.WeakTask {
        private final String orderId;
        private final String payType;
        private final String password;

        PaymentTask(ToPayActivity activity, String orderId, String payType, String password) {
            super(activity);
            this.payType = payType;
            this.orderId = orderId;
            this.password = password;
        }

        @Override
        public Object call() throws ApiException, HttpException, InternalException {
            return submitPayment();
        }

        @Override
        public void onSuccess(Object o) {
            handlePaymentResult((String) o);
        }

        @Override
        public void onError(Exception e) {
            LogUtils.stackTraceToString(e);
            // The button was already enabled again in onActivityResult, so after this toast the
            // user can retry.
            cn.callalin.android.core.ui.DialogUtils.showToast("支付失败！！(" + e.getMessage() + ")");
        }

        public String submitPayment() throws ApiException, HttpException, InternalException {
            return new PayApi().payOrderWithPassword(orderId, payType, password);
        }

        public void handlePaymentResult(String status) {
            // Only the exact string "100" counts as paid; any other value, including null, shows
            // it in the failure toast, e.g. status=200.
            if ("100".equals(status)) {
                ((ToPayActivity) getTarget()).onPaySuccess();
            } else {
                cn.callalin.android.core.ui.DialogUtils.showToast("支付失败！status=" + status);
            }
        }
    }

    private void initViews() {
        RadioButton line       = findViewById(R.id.rb_line);
        amountView = findViewById(R.id.tv_payPrice);
        RadioButton wechatView = findViewById(R.id.rb_wechat);
        solnetroRadio = findViewById(R.id.rb_solnetro);
        payTypeGroup = findViewById(R.id.rg_payType);
        checkPayButton = findViewById(R.id.tv_checkPay);
        productType = getIntent().getStringExtra("type");
        // A "wxpay" entry from PayTypesTask makes WeChat visible again, because showPayMethods
        // runs after this when the task finishes.
        if (StringUtils.isNotEmpty(productType) && "保险".equals(productType)) {
            wechatView.setVisibility(View.GONE);
        }
        checkPayButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MobclickAgent.onEvent(ToPayActivity.this, "ClickPay");
                // Only the two password-based options disable the button here. It is enabled again
                // by onActivityResult, by the no-password path, or by PayPasswordCheckTask on a
                // null answer or an error. WeChat and Alipay disable it themselves in
                // onPayTypeChecked, and scan and offline leave it enabled.
                if (payTypeGroup.getCheckedRadioButtonId() == R.id.rb_solnetro
                             || payTypeGroup.getCheckedRadioButtonId() == R.id.rb_top) {
                    checkPayButton.setEnabled(false);
                }
                // With nothing checked the id is -1, which matches no branch, so the tap only logs
                // the event.
                onPayTypeChecked(payTypeGroup.getCheckedRadioButtonId());
            }
        });
    }

    /**
     * Asks the server which channels this order supports and reveals the matching radio buttons.
     */
    private class PayTypesTask extends cn.callalin.android.core.api.async.WeakTask {
        private String orderId;

        public PayTypesTask(ToPayActivity activity, String orderId) {
            super(activity);
            this.orderId = orderId;
        }

        @Override
        public Object call() {
            return fetchPayTypes();
        }

        @Override
        public void onSuccess(Object o) {
            applyPayTypes((List<TypeBean>) o);
        }

        @Override
        public void onError(Exception e) {
            super.onError(e);
            // postToast gets the activity as its Context, and the message includes the exception
            // text.
            cn.callalin.android.core.ui.DialogUtils.postToast((Context) getTarget(), "获取支付方式失败：" + e.getMessage());
        }

        public List<TypeBean> fetchPayTypes() {
            return new PayApi().getSupportPayTypes(orderId);
        }

        public void applyPayTypes(List<TypeBean> result) {
            ((ToPayActivity) getTarget()).showPayMethods(result);
        }
    }

    private void showPayMethods(List<TypeBean> result) {
        Log.e("ToPayActivity", JSON.toJSONString(result));
        // Each known name makes one radio visible, and unknown names are skipped. Nothing is
        // hidden here, so options already visible in the layout stay visible. rb_top has no name
        // in this switch and is never shown by it.
        for (TypeBean typeBean : result) {
            switch (typeBean.getName()) {
                case "alipay":
                    findViewById(R.id.rb_alipay).setVisibility(View.VISIBLE);
                    break;
                case "wxpay":
                    findViewById(R.id.rb_wechat).setVisibility(View.VISIBLE);
                    break;
                case "daopay":
                    findViewById(R.id.rb_solnetro).setVisibility(View.VISIBLE);
                    break;
                case "alicodepay":
                    findViewById(R.id.rb_scan).setVisibility(View.VISIBLE);
                    break;
                case "offlinepay":
                    findViewById(R.id.rb_line).setVisibility(View.VISIBLE);
                    break;
            }
        }
    }

    /**
     * 根据支付方式进行支付
     */
    private void onPayTypeChecked(int selectId) {
        // WeChat and Alipay first fetch an order string from the server; the button shows 正在支付 and
        // stays disabled until PayInfoTask succeeds or fails.
        if (selectId == R.id.rb_wechat) {
            checkPayButton.setText("正在支付");
            checkPayButton.setEnabled(false);
            cn.callalin.android.core.api.async.AsyncExecutor.execute(new PayInfoTask(this, orderId, "wxpay"));
        } else if (selectId == R.id.rb_alipay) {
            checkPayButton.setText("正在支付");
            checkPayButton.setEnabled(false);
            cn.callalin.android.core.api.async.AsyncExecutor.execute(new PayInfoTask(this, orderId, "alipay"));
        } else if (selectId == R.id.rb_top) {
            // proxypay and daopay both go through the pay-password check; payType is kept on the
            // activity because the password arrives later in onActivityResult.
            payType = "proxypay";
            cn.callalin.android.core.api.async.AsyncExecutor.execute(new PayPasswordCheckTask(this));
        } else if (selectId == R.id.rb_solnetro) {
            payType = "daopay";
            cn.callalin.android.core.api.async.AsyncExecutor.execute(new PayPasswordCheckTask(this));
        } else if (selectId == R.id.rb_scan) {
            // The QR-code screen takes over from here, and this page starts no task for it.
            PayQRCodeActivity.start(this, orderId, amount, productType);
        } else if (selectId == R.id.rb_line) {
            // Offline pay also goes through PayInfoTask, which treats any successful reply as
            // paid; the button stays enabled meanwhile.
            cn.callalin.android.core.api.async.AsyncExecutor.execute(new PayInfoTask(this, orderId, "offlinepay"));
        }
    }

    /**
     * Only resultCode is checked, not the 20481 request code. Any RESULT_OK result with a
     * non-empty "password" therefore submits a PaymentTask using the payType set in
     * onPayTypeChecked ("proxypay" or "daopay"). The button disabled by the click handler for
     * those two options is enabled again here, also when the password entry was left.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        checkPayButton.setEnabled(true);
        if (resultCode == RESULT_OK) {
            // A missing or empty password submits nothing.
            String password = data.getStringExtra("password");
            if (!TextUtils.isEmpty(password)) {
                cn.callalin.android.core.api.async.AsyncExecutor.execute(new PaymentTask(this, orderId, payType, password));
            }
        }
    }

    /**
     * 检查是否已设置支付密码
     */
    private class PayPasswordCheckTask extends cn.callalin.android.core.api.async.WeakTask {
        PayPasswordCheckTask(ToPayActivity activity) {
            super(activity);
        }

        @Override
        public Object call() throws InternalException {
            return checkHasPayPassword();
        }

        @Override
        public void onSuccess(Object o) {
            onPasswordChecked((Boolean) o);
        }

        public Boolean checkHasPayPassword() throws InternalException {
            return new AccountApi().hasPayPassword();
        }

        public void onPasswordChecked(Boolean result) {
            // A null answer shows neither the password screen nor the set-password dialog; the pay
            // button is usable again.
            if (result != null) {
                // true opens the password entry screen; false re-enables the button and offers the
                // set-password dialog.
                if (result) {
                    ((ToPayActivity) getTarget()).verifyPayPassword(true);
                } else {
                    ((ToPayActivity) getTarget()).verifyPayPassword(false);
                }
            } else {
                ((ToPayActivity) getTarget()).checkPayButton.setEnabled(true);
            }
        }

        @Override
        public void onError(Exception e) {
            // Any failure of the check releases the button so the user can try again.
            super.onError(e);
            ((ToPayActivity) getTarget()).checkPayButton.setEnabled(true);
        }

        @Override
        public void onFinish() {
            super.onFinish();
        }
    }

    /**
     * 获取支付信息
     */
    private class PayInfoTask extends cn.callalin.android.core.api.async.WeakTask {
        /**
         * Set by onPayTypeChecked to wxpay, alipay or offlinepay, and decides how handlePayInfo
         * uses the reply.
         */
        private final String orderId;
        private final String payType;

        PayInfoTask(ToPayActivity activity, String orderId, String payType) {
            super(activity);
            this.payType = payType;
            this.orderId = orderId;
        }

        @Override
        public Object call() throws ApiException, HttpException, InternalException {
            return requestPayInfo();
        }

        @Override
        public void onSuccess(Object o) {
            handlePayInfo((String) o);
        }

        @Override
        public void onError(Exception e) {
            LogUtils.stackTraceToString(e);
            ((ToPayActivity) getTarget()).checkPayButton.setText("确认支付");
            ((ToPayActivity) getTarget()).checkPayButton.setEnabled(true);
            // The button text and state are restored before the toast, undoing what
            // onPayTypeChecked set for WeChat and Alipay.
            cn.callalin.android.core.ui.DialogUtils.showToast("拉取支付信息失败！！(" + e.getMessage() + ")");
        }

        public String requestPayInfo() throws ApiException, HttpException, InternalException {
            return new PayApi().payOrder(orderId, payType);
        }

        public void handlePayInfo(String payInfo) {
            ((ToPayActivity) getTarget()).checkPayButton.setText("确认支付");
            ((ToPayActivity) getTarget()).checkPayButton.setEnabled(true);
            // Offline pay ends as paid on any successful reply, ignoring payInfo. Other types need
            // a non-empty payInfo; an empty one ends quietly with the button already restored.
            if ("offlinepay".equals(payType)) {
                ((ToPayActivity) getTarget()).onPaySuccess();
            } else {
                if (StringUtils.isNotEmpty(payInfo)) {
                    // Any type other than wxpay that reaches here uses the Alipay channel; from
                    // onPayTypeChecked that is only alipay.
                    if ("wxpay".equals(payType)) {
                        ((ToPayActivity) getTarget()).startNativePay(payInfo, PayChannel.WEIXIN_APP);
                    } else {
                        ((ToPayActivity) getTarget()).startNativePay(payInfo, PayChannel.ALIPAY_APP);
                    }
                }
            }
        }
    }

    @Override
    protected String getPageTitle() {
        return "付款";
    }

    public static void start(Activity context, String orderId, String amount, String type) {
        // The intent is built on the application context but started from the given activity, so
        // no new-task flag is needed; the extra keys match those read in onCreate and initViews.
        Intent intent = new Intent(AppConfig.getApplication(), ToPayActivity.class);
        intent.putExtra("orderId", orderId);
        intent.putExtra("amount", amount);
        intent.putExtra("type", type);
        context.startActivity(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        // productType must not be null here: a switch on a null String throws
        // NullPointerException, so callers of start must pass a type. Unlisted types start no page
        // timing, and the last four cases share the 出险 label.
        switch (productType) {
            case "保险":
                MobclickAgent.onPageStart("支付页面(保险)");
                break;
            case "精品":
                MobclickAgent.onPageStart("支付页面(精品)");
                break;
            case "轮胎":
                MobclickAgent.onPageStart("支付页面(轮胎)");
                break;
            case "钣喷":
                MobclickAgent.onPageStart("支付页面(钣喷)");
                break;
            case "维保":
                MobclickAgent.onPageStart("支付页面(维保)");
                break;
            case "二手车":
                MobclickAgent.onPageStart("支付页面(二手车)");
                break;
            case "任性":
            case "直赔":
            case "非直赔":
            case "花生直赔":
                MobclickAgent.onPageStart("支付页面(出险)");
                break;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
        // Mirrors onResume case for case, so each onPageStart is closed by onPageEnd with the same
        // label.
        switch (productType) {
            case "保险":
                MobclickAgent.onPageEnd("支付页面(保险)");
                break;
            case "精品":
                MobclickAgent.onPageEnd("支付页面(精品)");
                break;
            case "轮胎":
                MobclickAgent.onPageEnd("支付页面(轮胎)");
                break;
            case "钣喷":
                MobclickAgent.onPageEnd("支付页面(钣喷)");
                break;
            case "维保":
                MobclickAgent.onPageEnd("支付页面(维保)");
                break;
            case "二手车":
                MobclickAgent.onPageEnd("支付页面(二手车)");
                break;
            case "任性":
            case "直赔":
            case "非直赔":
            case "花生直赔":
                MobclickAgent.onPageEnd("支付页面(出险)");
                break;
        }
    }
}
