package cn.solnetro.branch.common.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import cn.callalin.android.core.api.async.AsyncExecutor;
import cn.callalin.android.core.api.async.WeakTask;
import cn.callalin.android.core.api.exception.ApiException;
import cn.callalin.android.core.api.exception.HttpException;
import cn.callalin.android.core.api.exception.InternalException;
import cn.callalin.android.core.ui.DialogUtils;
import cn.callalin.android.core.utils.StringUtils;
import cn.callalin.android.ui.framework.activity.BaseTitleActivity;
import cn.solnetro.base.common.helper.BroadcastHelper;
import cn.solnetro.base.common.helper.DialogHelper;
import cn.solnetro.branch.R;
import cn.solnetro.branch.order.api.OrderApi;
import cn.solnetro.branch.order.bean.RefundAmount;
import cn.solnetro.branch.order.bean.RefundSubmitBean;

/**
 * Asks for the refund of an order: shows what was paid, what can't be refunded and what will be,
 * takes the reason and sends the request. The result carries "isSuccess".
 */
public class RefundSubmitActivity extends BaseTitleActivity {

    public static final int REQUEST_CODE = 100;

    private long orderId;
    private RefundAmount amount;
    private EditText reasonInput;

    public static void start(Activity activity, Long orderId, RefundAmount amount) {
        Intent intent = new Intent(activity, RefundSubmitActivity.class);
        intent.putExtra("orderId", orderId == null ? -1L : orderId.longValue());
        intent.putExtra("amount", amount);
        activity.startActivityForResult(intent, REQUEST_CODE);
    }

    @Override
    protected String getPageTitle() {
        return "申请退款";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        orderId = getIntent().getLongExtra("orderId", -1);
        amount = (RefundAmount) getIntent().getSerializableExtra("amount");
        FrameLayout container = (FrameLayout) findViewById(R.id.ui_framework__fragment_container);
        container.addView(View.inflate(this, R.layout.activity_refund_submit, null));
        if (amount != null) {
            ((TextView) findViewById(R.id.tv_branch_price)).setText("订单金额：￥" + amount.getBranchPrice());
            ((TextView) findViewById(R.id.tv_rebate_amount)).setText("返利金额：￥" + amount.getRebateAmount());
            ((TextView) findViewById(R.id.tv_cannot_refund_amount)).setText("不可退金额：￥" + amount.getCanNotRefundAmount());
            ((TextView) findViewById(R.id.tv_actual_refund_amount)).setText("实际退款金额：￥" + amount.getActualRefundAmount());
        }
        reasonInput = (EditText) findViewById(R.id.et_refund_reason);
        findViewById(R.id.tv_submit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        });
    }

    private void submit() {
        String reason = reasonInput.getText().toString().trim();
        if (StringUtils.isEmpty(reason)) {
            DialogUtils.showToast("请填写退款原因");
            return;
        }
        RefundSubmitBean bean = new RefundSubmitBean();
        bean.setOrderId(orderId);
        bean.setReason(reason);
        bean.setRefundAmount(amount == null ? null : amount.getActualRefundAmount());
        AsyncExecutor.execute(new SubmitTask(this, bean));
    }

    private void onSubmitted(Boolean success) {
        if (success == null || !success) {
            DialogUtils.showToast("申请退款失败");
            return;
        }
        DialogUtils.showToast("已提交退款申请");
        BroadcastHelper.getManager().sendAction("cn.solnetro.branch.REFRESH");
        setResult(RESULT_OK, new Intent().putExtra("isSuccess", true));
        finish();
    }

    private static class SubmitTask extends WeakTask<RefundSubmitActivity, Boolean> {

        private final RefundSubmitBean bean;

        SubmitTask(RefundSubmitActivity activity, RefundSubmitBean bean) {
            super(activity);
            this.bean = bean;
        }

        @Override
        public void onStart() {
            DialogHelper.showWaiting(getTarget());
        }

        @Override
        public Boolean call() throws ApiException, HttpException, InternalException {
            return new OrderApi().submitRefund(bean);
        }

        @Override
        public void onSuccess(Boolean success) {
            getTarget().onSubmitted(success);
        }

        @Override
        public void onError(Exception e) {
            DialogUtils.showToast("申请退款失败（" + e.getMessage() + "）");
        }

        @Override
        public void onFinish() {
            DialogHelper.dismissDialog(getTarget());
        }
    }
}
