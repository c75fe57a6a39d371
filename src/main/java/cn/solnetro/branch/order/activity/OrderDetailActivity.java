/*
 * Hosts either an order action fragment or an order detail fragment, chosen by the type extra, and
 * adds title-bar buttons for cancel, refund and refunded state. The start helpers differ only in
 * which extras they set, and absent extras fall back to defaults when read. Network work runs as
 * WeakTask subclasses through AsyncExecutor: canceling an order, looking up a refund amount that
 * leads to RefundSubmitActivity, and recording a share. shareCompleted and isResumed are updated
 * by onShare, onRestart, onResume and onPause in turn to detect a user who stays in the shared-to
 * app.
 */
package cn.solnetro.branch.order.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import cn.callalin.android.core.api.async.AsyncExecutor;
import cn.callalin.android.core.api.async.WeakTask;
import cn.callalin.android.core.api.exception.ApiException;
import cn.callalin.android.core.api.exception.HttpException;
import cn.callalin.android.core.api.exception.InternalException;
import cn.callalin.android.core.config.AppConfig;
import cn.callalin.android.core.ui.DialogUtils;
import cn.callalin.android.core.utils.LogUtils;
import cn.callalin.android.core.utils.StringUtils;
import cn.callalin.android.ui.framework.activity.BaseTitleActivity;
import cn.callalin.android.ui.framework.activity.title.TitleBar;
import cn.solnetro.base.common.helper.ActivityHelper;
import cn.solnetro.base.order.refactor.OrderEntity;
import cn.solnetro.branch.R;
import cn.solnetro.branch.helper.LoadingDialogHelper;
import cn.solnetro.branch.common.EventTracker;
import cn.solnetro.branch.common.activity.RefundSubmitActivity;
import cn.solnetro.branch.order.api.OrderApi;
import cn.solnetro.branch.order.bean.OrderItem;
import cn.solnetro.branch.order.bean.RefundAmount;
import cn.solnetro.branch.order.insurance.OrderActionFragment;
import cn.solnetro.branch.order.insurance.OrderDetailFragment;

public class OrderDetailActivity extends BaseTitleActivity implements OrderDetailFragment.ShareListener,
        OrderDetailFragment.OrderListener, OrderActionFragment.OrderUpdateListener {

    /**
     * Kept as a field so the cancel button inside the dialog's own view can dismiss it.
     */
    private AlertDialog cancelDialog;
    /**
     * Set by onShare and read in onRestart. onResume clears it, so only the restart that comes
     * before a resume sees it.
     */
    private boolean shareCompleted;
    /**
     * Outer reference that lets the anonymous listeners hand this activity to the tasks.
     */
    private OrderDetailActivity activity = this;
    /**
     * True between onResume and onPause. The delayed share check in onRestart reads it.
     */
    private boolean isResumed;
    private String orderType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        getTitleShadow().setVisibility(View.GONE);
        orderType = getIntent().getStringExtra("orderType");
                // A type of 1 selects the action fragment with orderId, status and the serialized
                // OrderItem, which only startWithType supplies. Any other type shows the detail
                // fragment, and a missing orderId becomes -1.
                if (getIntent().getIntExtra("type", 0) == 1) {
            replaceFragment(OrderActionFragment.newInstance(getIntent().getLongExtra("orderId", -1), getIntent().getIntExtra("status", 0), (OrderItem) getIntent().getSerializableExtra("OrderItem")));
        } else {
            replaceFragment(OrderDetailFragment.newInstance(getIntent().getLongExtra("orderId", -1)));
        }
                // The cancel button is considered only when an order type was passed.
                // startInNewTask passes none.
                if (!TextUtils.isEmpty(getIntent().getStringExtra("orderType"))) {
                    addCancelButton();

                }


    }

    @Override
    protected String getPageTitle() {
        return getIntent().getIntExtra("type", 0) == 1 ? "" : "";
    }

    public static void start(Activity activity, Long orderId, String orderType, int status, int type) {
        Intent intent = new Intent(AppConfig.getApplication(), OrderDetailActivity.class);
        intent.putExtra("orderId", orderId);
        intent.putExtra("orderType", orderType);
        intent.putExtra("status", status);
        intent.putExtra("type", type);
        activity.startActivity(intent);
    }
    //出险精品接入订单详情
    public static void startWithType(Activity activity, Long orderId, String orderType, int status, int type, OrderItem orderItem) {
        Intent intent = new Intent(AppConfig.getApplication(), OrderDetailActivity.class);
        intent.putExtra("orderId", orderId);
        intent.putExtra("orderType", orderType);
        intent.putExtra("status", status);
        intent.putExtra("type", type);
        intent.putExtra("OrderItem",orderItem);
        activity.startActivity(intent);
    }
    /**
     * Sets no status or type, so onCreate shows the detail fragment and addCancelButton sees
     * status as absent, which counts as canceled.
     */
    public static void startWithItem(Activity activity, Long orderId, String orderType) {
        Intent intent = new Intent(AppConfig.getApplication(), OrderDetailActivity.class);
        intent.putExtra("orderId", orderId);
        intent.putExtra("orderType", orderType);
        activity.startActivity(intent);
    }

    /**
     * Usable without an activity, because the new-task flag lets the application context start it.
     * With no order type, no cancel button is added.
     */
    public static void startInNewTask(Long orderId) {
        Intent intent = new Intent(AppConfig.getApplication(), OrderDetailActivity.class);
        intent.putExtra("orderId", orderId);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        AppConfig.getApplication().startActivity(intent);
    }

    @Override
    public void finish() {

        ActivityHelper.restartIfLastActivity(this);
        super.finish();
    }

    private void addCancelButton() {
        boolean paied = getIntent().getStringExtra("orderType").equals("");
        boolean canceled;
        // Either default matches when the extra is absent, so a missing status counts as canceled.
        // A status of 700 or 910 is also canceled, while a status of 300 leaves canceled false.
        if (getIntent().getIntExtra("status", 700) == 700 || getIntent().getIntExtra("status", 910) == 910) {
            canceled = true;
        } else {
            canceled = false;
        }
        // The button appears only when the order type matches the compared string and the status
        // is not canceled.
        if (paied && !canceled) {
            TextView textView = new TextView(this);

            TitleBar titleBar = getTitleView();
            textView.setTextColor(Color.WHITE);
            ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            titleBar.addRightView(textView, lp);
            textView.setText("");
            textView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showCancelDialog();
                }
            });
        }
    }

    private void addRefundedButton() {
        TextView textView = new TextView(this);

        TitleBar titleBar = getTitleView();
        // ARGB literal with full alpha, which sets the refunded label apart from the white action
        // labels.
        textView.setTextColor(0xff00d9cc);
        ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        titleBar.addRightView(textView, lp);
        textView.setText("");
    }

    private void addRefundButton(final OrderEntity order) {
        TextView textView = new TextView(this);
        // A missing status defaults to 0, which is not in the hidden set below.
        int status = getIntent().getIntExtra("status", 0);

        TitleBar titleBar = getTitleView();
        textView.setTextColor(Color.WHITE);
        ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        titleBar.addRightView(textView, lp);
        // INVISIBLE keeps the view's space in the title bar, and an invisible view receives no
        // taps even though the listener is attached.
        if (status == -100 || status == -120 || status == -110 || order.getStatus() == -100) {//以下状态不展示退款按钮
            textView.setVisibility(View.INVISIBLE);
        } else {
            textView.setText("");
        }

        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The refund lookup uses the order's own id, not the intent extra.
                AsyncExecutor.execute(new RefundAmountTask(activity, order.getId(), order));
            }
        });
    }

    @Override
    public void onOrderUpdated(OrderEntity order) {
        // A null order adds nothing. Otherwise only a paid order whose type matches the compared
        // string gets a refund button.
        if (order == null)
            return;

        if (order.isPaid() && order.getOrderType().equals("")) {
            addRefundButton(order);
        }
    }

    @Override
    public void onShare() {
        shareCompleted = true;
    }

    private void showCancelDialog() {
        View view = getLayoutInflater().inflate(R.layout.dialog_cancel_order, null);
        // Each call builds a new dialog and replaces the field, so the cancel button dismisses the
        // latest one.
        cancelDialog = new AlertDialog.Builder(this).create();
        cancelDialog.setView(view);
        final EditText reasonView = (EditText) view.findViewById(R.id.et_cancel_reason);
        TextView cancelView = (TextView) view.findViewById(R.id.tv_cancel);
        TextView sureView = (TextView) view.findViewById(R.id.tv_sure);
        sureView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty reason only shows a toast, and the dialog stays open for another try.
                if (StringUtils.isEmpty(reasonView.getText().toString())) {
                    DialogUtils.showToast("取消理由不能为空");
                } else {
                    // The task gets the intent's orderId, which defaults to 0 here, and the reason
                    // text. On success the task finishes this activity.
                    AsyncExecutor.execute(new CancelOrderTask(activity, getIntent().getLongExtra("orderId", 0), reasonView.getText().toString()));
                }
            }
        });

        cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancelDialog.dismiss();
            }
        });

        cancelDialog.show();
    }

    private void openRefundSubmit(RefundAmount amount, long orderId) {

        Intent intent = new Intent(this, RefundSubmitActivity.class);
        intent.putExtra("orderId", orderId);
        intent.putExtra("amount", amount);
        // Request code 100. onActivityResult does not check it and relies on the isSuccess extra
        // instead.
        startActivityForResult(intent, 100);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        //申请退款成功后显示退款状态
        if (data != null && data.getBooleanExtra("isSuccess", false)) {
            addRefundedButton();
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Rebuilds the fragment on every restart with the same choice onCreate makes, so data
        // reloads when the user returns.
        if (getIntent().getIntExtra("type", 0) == 1) {
            replaceFragment(OrderActionFragment.newInstance(getIntent().getLongExtra("orderId", -1), getIntent().getIntExtra("status", 0), (OrderItem) getIntent().getSerializableExtra("OrderItem")));
        } else {
            replaceFragment(OrderDetailFragment.newInstance(getIntent().getLongExtra("orderId", -1)));
        }
        if (shareCompleted) {
            shareCompleted = false;
            // The 200 ms delay gives onStart and onResume time to run. If isResumed is still false
            // after it, the user is taken to have stayed in the other app after sharing, and the
            // share is recorded.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (!isResumed) {
                        Log.e("", "分享成功，留在微信");
                        // The order id comes from a static field on OrderDetailFragment, not from
                        // this activity's intent.
                        AsyncExecutor.execute(new ShareRecordTask(activity, OrderDetailFragment.shareOrderId));
                    }
                }
            }, 200);

        }

    }

    @Override
    protected void onResume() {
        // Page tracking wraps the lifecycle: resume is reported before super.onResume, and pause
        // before super.onPause.
        EventTracker.onPageResume(this,"");
        super.onResume();
        // Clearing here means a share flag set before pausing lasts only until this resume, after
        // onRestart has read it.
        shareCompleted = false;
        isResumed = true;
    }

    @Override
    protected void onPause() {
        EventTracker.onPagePause(this,"");
        super.onPause();
        isResumed = false;
    }

    private void dismissLoading() {
        // The share dialog is a static field on OrderDetailFragment and must already exist when
        // this runs.
        if (OrderDetailFragment.shareDialog.isShowing()) {
            OrderDetailFragment.shareDialog.dismiss();
        }
    }

    /**
     * Posts the share record. Success only closes the share dialog, while an error shows a toast
     * and finishes the activity.
     */
    private static class ShareRecordTask extends WeakTask {
        private long orderId;

        public ShareRecordTask(OrderDetailActivity activity, long orderId) {
            super(activity);
            this.orderId = orderId;
        }

        @Override
        public Object call() throws InternalException {
            return submitRecord();
        }

        public Boolean submitRecord() throws InternalException {
            return new OrderApi().shareOrder(orderId);
        }

        @Override
        public void onSuccess(Object data) {
            onRecordSaved((Boolean) data);
        }

        public void onRecordSaved(Boolean result) {
            ((OrderDetailActivity) getTarget()).dismissLoading();
        }

        @Override
        public void onError(Exception e) {
            super.onError(e);
            DialogUtils.postToast(((Context) getTarget()), "分享记录出现一个错误:" + e.getMessage());
            ((OrderDetailActivity) getTarget()).finish();
        }
    }

    /**
     * Fetches the refundable amount and shows a loading dialog from onStart to onFinish. On
     * success it opens RefundSubmitActivity with that amount.
     */
    private static class RefundAmountTask extends WeakTask {
        private long orderId;
        private OrderEntity order;

        public RefundAmountTask(OrderDetailActivity activity, long orderId, OrderEntity order) {
            super(activity);
            this.orderId = orderId;
            this.order = order;
        }

        @Override
        public Object call() throws InternalException {
            return fetchRefundAmount();
        }

        public RefundAmount fetchRefundAmount() throws InternalException {
            return new OrderApi().getRefundAmount(orderId);
        }

        @Override
        public void onSuccess(Object data) {
            onRefundAmountLoaded((RefundAmount) data);
        }

        /**
         * Uses the id of the stored order, which is the same order whose id was passed in from
         * addRefundButton.
         */
        public void onRefundAmountLoaded(RefundAmount result) {
            ((OrderDetailActivity) getTarget()).openRefundSubmit(result, order.getId());
        }

        @Override
        public void onStart() {
            super.onStart();
            LoadingDialogHelper.show((Activity) getTarget());
        }

        @Override
        public void onFinish() {
            super.onFinish();
            LoadingDialogHelper.dismiss((Activity) getTarget());
        }

        @Override
        public void onError(Exception e) {
            super.onError(e);
            DialogUtils.postToast(((Context) getTarget()), "" + e.getMessage() + ")");
        }
    }

    /**
     * Keeps the activity in its own field as well as passing it to super, and uses that field to
     * finish on success.
     */
    public static final class CancelOrderTask extends WeakTask {

        private Activity activity;
        private String reason;
        private long orderId;

        public CancelOrderTask(OrderDetailActivity activity, long orderId, String reason) {
            super(activity);
            this.activity = activity;
            this.reason = reason;
            this.orderId = orderId;
        }

        @Override
        public Object call() throws ApiException, HttpException, InternalException {
            return submitCancel();
        }

        public Boolean submitCancel() throws ApiException, HttpException, InternalException {
            return new OrderApi().cancelOrder(orderId, reason);
        }

        @Override
        public void onSuccess(Object data) {
            onCancelResult((Boolean) data);
        }

        public void onCancelResult(Boolean result) {
            // A null or false result does nothing, so the dialog stays open and no message is
            // shown.
            if (result != null && result) {
                DialogUtils.showToast("取消订单成功");
                activity.finish();
            }
        }

        @Override
        public void onError(Exception e) {
            // The stack trace is logged and a toast shown. super.onError is not called here,
            // unlike in the other two tasks.
            LogUtils.stackTraceToString(e);
            DialogUtils.showToast("" + e.getMessage() + "");
        }
    }


}
