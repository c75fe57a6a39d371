/*
 * Adds an action bar to the order detail screen, with buttons for invoicing, QR-code car check and
 * handover, payment and refund re-application. bindCarInfo sets each button's text and state from
 * the loaded OrderEntity and from the OrderItem argument. In the QR flow, QrContentTask fetches
 * the code content, QrDecoder turns it into an image file and showQrDialog displays it.
 * QrStatusTask then checks the status about every three seconds through schedulePoll until the
 * code is verified, the dialog closes, the decoder reports a delay, or onStop runs. pollEnabled,
 * pollGeneration and qrOrderId are shared flags that stop or invalidate pending checks. The host
 * activity must implement OrderUpdateListener, and it is notified on every bind.
 */
package cn.solnetro.branch.order.insurance;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.TextView;

import cn.callalin.android.core.api.async.AsyncExecutor;
import cn.callalin.android.core.api.async.WeakTask;
import cn.callalin.android.core.api.exception.InternalException;
import cn.callalin.android.core.config.AppConfig;
import cn.callalin.android.core.ui.DialogUtils;
import cn.callalin.android.core.utils.LogUtils;
import cn.callalin.android.core.utils.ToastUtils;
import cn.callalin.android.image.view.CallalinImageView;
import cn.solnetro.base.Constants;
import cn.solnetro.base.common.api.OrderPayApi;
import cn.solnetro.base.common.helper.DialogHelper;
import cn.solnetro.base.common.helper.QrDecoder;
import cn.solnetro.base.order.api.OrderApi;
import cn.solnetro.base.order.refactor.OrderEntity;
import cn.solnetro.base.order.ui.OrderDetailFragment;
import cn.solnetro.base.qrcode.QRCodeStatus;
import cn.solnetro.branch.R;
import cn.solnetro.branch.common.activity.InvoiceActivity;
import cn.solnetro.branch.common.activity.RefundSubmitActivity;
import cn.solnetro.branch.order.activity.CheckStaffInfoActivity;
import cn.solnetro.branch.order.activity.OrderDetailActivity;
import cn.solnetro.branch.order.bean.OrderItem;
import cn.solnetro.branch.order.bean.RefundAmount;
import cn.solnetro.branch.pay.activity.ToPayActivity;

import java.io.File;
import java.math.BigDecimal;
import java.util.HashMap;

public class OrderActionFragment extends OrderDetailFragment {

    private TextView checkCarText;
    private TextView sendCarText;
    private TextView payText;
    private TextView refundText;
    /**
     * Set in bindCarInfo. The check, send and refund handlers read it.
     */
    private OrderEntity orderEntity;
    private AlertDialog qrDialog;
    /**
     * The id taken from the QR content, used by every status check. onStop sets it to null, which
     * stops pending checks.
     */
    private String qrOrderId;
    /**
     * Turned off by dialog dismissal, decoder delay, verification and onStop. Only a newly decoded
     * QR code turns it back on.
     */
    private Boolean pollEnabled = true;
    /**
     * Incremented for each newly decoded QR code. Delayed checks queued by an older loop see a
     * different value and do nothing.
     */
    private int pollGeneration;
    private OrderUpdateListener paidStatusListener;

    @Override
    protected View createActionView() {
        View view = View.inflate(getContext(), R.layout.view_order_action_broker, null);
        checkCarText = (TextView) view.findViewById(R.id.tv_checkCar);
        sendCarText = (TextView) view.findViewById(R.id.tv_sendCar);
        payText = (TextView) view.findViewById(R.id.tv_pay);
        // The ll_order section is hidden and the refund button is shown, so bindCarInfo can set
        // its state.
        view.findViewById(R.id.ll_order).setVisibility(View.GONE);
        refundText = (TextView) view.findViewById(R.id.tv_refund);
        refundText.setVisibility(View.VISIBLE);
        checkCarText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Self-delivery orders use this button for invoicing. All other orders use it to
                // request a QR code.
                if ("自行取送".equals(orderEntity.getTransportType())) {
                    InvoiceActivity.start(getActivity(), orderDetail.getCarInfo().getCarNo(), orderDetail.getOrder().getId());
                } else {
                    AsyncExecutor.execute(new QrContentTask(OrderActionFragment.this, orderDetail.getOrder().getId()));
                }
            }
        });
        sendCarText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The send button branches on order type, while the check button branches on
                // transport type. This matches the layouts chosen in bindCarInfo.
                if ("保险".equals(orderEntity.getOrderType())) {
                    InvoiceActivity.start(getActivity(), orderDetail.getCarInfo().getCarNo(), orderDetail.getOrder().getId());
                } else {
                    AsyncExecutor.execute(new QrContentTask(OrderActionFragment.this, orderDetail.getOrder().getId()));
                }
            }
        });
        payText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String branchPriceStr = orderDetail.getOrder().getBranchPrice();
                BigDecimal branchPrice = new BigDecimal(branchPriceStr);
                // The price string is parsed exactly. For example, "0.00" compares equal to zero,
                // so the toast is shown and no payment check is made.
                if (branchPrice.compareTo(new BigDecimal(0)) <= 0) {
                    DialogUtils.showToast("订单价格还未确定，无法支付");
                } else {
                    AsyncExecutor.execute(new PaymentCheckTask(OrderActionFragment.this, orderDetail.getOrder().getId()));
                }

            }
        });
        return view;
    }


    /**
     * Fetches a map whose "content" and "id" entries are used by handleQrContent.
     */
    private static class QrContentTask extends WeakTask {

        private Long orderId;

        QrContentTask(OrderActionFragment actionFragment, Long orderId) {
            super(actionFragment);
            this.orderId = orderId;
        }

        @Override
        public Object call() throws InternalException {
            return fetchQrContent();
        }

        @Override
        public void onSuccess(Object result) {
            applyQrContent((HashMap<String, String>) result);
        }

        @Override
        public void onError(Exception e) {
            LogUtils.stackTraceToString(e);
            DialogUtils.showToast("获取二维码内容失败（" + e.getMessage() + ")");
        }

        public HashMap<String, String> fetchQrContent() throws InternalException {
            return new OrderPayApi().fetchOrderQrCode(orderId);
        }

        public void applyQrContent(HashMap<String, String> params) {
            ((OrderActionFragment) getTarget()).handleQrContent(params);
        }
    }

    /**
     * Decodes the QR content into an image file. The success callback starts a new polling loop,
     * and the delayed callback ends it.
     */
    private void handleQrContent(final HashMap<String, String> params) {
        QrDecoder.ResultCallback resultCallback = new QrDecoder.ResultCallback() {
            @Override
            public void onDecoded(File file) {
                // The generation is bumped before the first check, so delayed checks still queued
                // from a previous code are discarded.
                pollGeneration++;
                pollEnabled = true;
                showQrDialog(file);
                qrOrderId = params.get("id");
                AsyncExecutor.execute(new QrStatusTask(OrderActionFragment.this, qrOrderId));
            }

            @Override
            public void onResultDelayed(File file) {
                // The dismiss listener turns polling off as well. Setting it here also covers the
                // case where no dialog is showing.
                pollEnabled = false;
                DialogUtils.showToast("二维码已超时");
                if (qrDialog != null && qrDialog.isShowing()) {
                    qrDialog.dismiss();
                }
            }
        };
        QrDecoder.decodeAsync(params.get("content"), resultCallback);
    }

    // Checks the QR code status again after three seconds while polling is on
    private void schedulePoll() {
        if (pollEnabled) {
            final int generation = pollGeneration;
            ToastUtils.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // A pending run is skipped when it fires if polling is off, a newer QR loop
                    // has started, or onStop has cleared qrOrderId.
                    if (pollEnabled && generation == pollGeneration && qrOrderId != null) {
                        AsyncExecutor.execute(new QrStatusTask(OrderActionFragment.this, qrOrderId));
                    }
                }
            }, 3000L);
        }

    }

    /**
     * A new dialog is built only when none exists. If one still exists, it is shown again without
     * loading the new image. The dismiss listener resets qrDialog to null, so the next call builds
     * a fresh dialog.
     */
    public void showQrDialog(File image) {
        if (qrDialog == null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
            View view = View.inflate(getContext(), R.layout.view_qr_code, null);
            CallalinImageView imageView = (CallalinImageView) view.findViewById(R.id.iv_qrcode);
            imageView.loadFromFile(image, R.mipmap.dh__image_load_default);
            builder.setView(view);
            qrDialog = builder.create();
            qrDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    pollEnabled = false;
                    qrDialog = null;
                }
            });
        }
        if (qrDialog != null && !qrDialog.isShowing()) {
            qrDialog.show();
        }
    }

    /**
     * Each run fetches the status once. An unverified result or an error schedules the next run,
     * so a failing request is retried about every three seconds while polling is on.
     */
    private static class QrStatusTask extends WeakTask {

        private String orderId;

        QrStatusTask(OrderActionFragment fragment, String orderId) {
            super(fragment);
            this.orderId = orderId;
        }

        public Object call() throws InternalException {
            return fetchQrStatus();
        }

        @Override
        public void onSuccess(Object result) {
            handleQrStatus((QRCodeStatus) result);
        }

        @Override
        public void onError(Exception e) {
            LogUtils.stackTraceToString(e);
            DialogUtils.showToast(e.getMessage());
            ((OrderActionFragment) getTarget()).registerRefreshReceiver();
        }

        public QRCodeStatus fetchQrStatus() throws InternalException {
            return new OrderPayApi().fetchQrStatus(orderId);
        }

        public void handleQrStatus(QRCodeStatus status) {
            // A null status or a null or false verify flag means the code is not yet verified.
            if (status == null || status.getVerify() == null || !status.getVerify()) {
                ((OrderActionFragment) getTarget()).registerRefreshReceiver();
            } else {
                ((OrderActionFragment) getTarget()).onQrVerified(status);
            }
        }
    }

    public void onQrVerified(QRCodeStatus status) {
        loadData();
        if (qrDialog != null && qrDialog.isShowing()) {
            qrDialog.dismiss();
        }
        pollEnabled = false;

        CheckStaffInfoActivity.start(status);
    }

    /**
     * Schedules the next status check. In debug builds it also shows a toast on each round.
     */
    public void registerRefreshReceiver() {
        schedulePoll();
        if (AppConfig.isDebug()) {
            com.blankj.utilcode.utils.ToastUtils.showShortToast(getContext(), "轮询");
        }
    }


    @Override
    protected void bindCarInfo() {
        super.bindCarInfo();
        this.orderEntity = orderDetail.getOrder();
        // OrderItem is put into the arguments by newInstance, and its status selects the refund
        // button's state below.
        OrderItem orderItem = (OrderItem) getArguments().getSerializable("OrderItem");
        super.setOrderCode("退款单编号:" + orderItem.getCode());
        // -100 shows a label with no click handler, -110 enables re-application, and -120 hides
        // the button. Any other status keeps the layout's default.
        switch (orderItem.getStatus()) {
            case -100:
                refundText.setText("正在申请退款");
                refundText.setBackgroundColor(0xffaaaaaa);
                break;
            case -110:
                refundText.setText("重新申请退款");
                refundText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The task targets the host activity, cast to OrderDetailActivity, rather
                        // than this fragment.
                        AsyncExecutor.execute(new RefundDetailTask((OrderDetailActivity) getActivity(), orderEntity.getId(), orderEntity));
                    }
                });
                break;
            case -120:
                refundText.setVisibility(View.GONE);
                break;
            default:
                break;
        }
        // paidStatusListener is set in onAttach, so the host is notified each time the car info
        // binds.
        paidStatusListener.onOrderUpdated(orderEntity);
        // A paid order always disables the pay button. For an unpaid order, isCanPay decides
        // whether it is enabled.
        if (orderEntity.isPaid()) {
            payText.setText("已付款");
            payText.setEnabled(false);
            payText.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.gray_ccc));
        } else {
            payText.setText("付款");
            if (orderEntity.isCanPay()) {
                payText.setEnabled(true);
                payText.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.colorPrimary));
            } else {
                payText.setEnabled(false);
                payText.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.gray_ccc));
            }
        }

        // Transport type is checked first. A self-delivery order shows only the invoice button,
        // whatever its order type.
        if ("自行取送".equals(orderEntity.getTransportType())) {
            checkCarText.setText("开发票");
            checkCarText.setEnabled(true);
            checkCarText.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.colorPrimary));
            sendCarText.setVisibility(View.GONE);
        } else {
            if ("保险".equals(orderEntity.getOrderType())) {
                checkCarText.setVisibility(View.GONE);
                sendCarText.setText("开发票");
                sendCarText.setEnabled(true);
                sendCarText.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.colorPrimary));
            } else {
                // The order status is compared with two constants. At or below
                // PICK_CAR_TIME_CONFIRM, only the check button is enabled. Above it and below
                // STAFF_VERIFY_CAR, both buttons are disabled. At STAFF_VERIFY_CAR, only the send
                // button is enabled. Above STAFF_VERIFY_CAR, both are disabled and show completed
                // text.
                if (Constants.OrderStatus.PICK_CAR_TIME_CONFIRM.getValue() >= orderEntity.getStatus()) {
                    checkCarText.setText("同意送车");
                    checkCarText.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.blue_4D8FE2));
                    checkCarText.setEnabled(true);
                    sendCarText.setText("验车");
                    sendCarText.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.gray_ccc));
                    sendCarText.setEnabled(false);
                } else if (Constants.OrderStatus.PICK_CAR_TIME_CONFIRM.getValue() < orderEntity.getStatus() && Constants.OrderStatus.STAFF_VERIFY_CAR.getValue() > orderEntity.getStatus()) {
                    checkCarText.setText("已同意送车");
                    checkCarText.setEnabled(false);
                    checkCarText.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.gray_ccc));
                    sendCarText.setText("验车");
                    sendCarText.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.gray_ccc));
                    sendCarText.setEnabled(false);
                } else if (Constants.OrderStatus.STAFF_VERIFY_CAR.getValue() == orderEntity.getStatus()) {
                    checkCarText.setText("已同意送车");
                    checkCarText.setEnabled(false);
                    checkCarText.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.gray_ccc));
                    sendCarText.setText("验车");
                    sendCarText.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.blue_4D8FE2));
                    sendCarText.setEnabled(true);
                } else if (Constants.OrderStatus.STAFF_VERIFY_CAR.getValue() < orderEntity.getStatus()) {
                    checkCarText.setText("已同意送车");
                    checkCarText.setEnabled(false);
                    checkCarText.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.gray_ccc));
                    sendCarText.setText("已验车");
                    sendCarText.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.gray_ccc));
                    sendCarText.setEnabled(false);
                }
            }
        }
    }

    /**
     * Asks the server whether the order can be paid. startPayment treats a null answer like false.
     */
    private static class PaymentCheckTask extends WeakTask {

        private Long orderId;

        PaymentCheckTask(OrderActionFragment fragment, Long orderId) {
            super(fragment);
            this.orderId = orderId;
        }

        public Object call() throws InternalException {
            return fetchPaymentStatus();
        }

        @Override
        public void onSuccess(Object result) {
            onPaymentStatus((Boolean) result);
        }

        @Override
        public void onError(Exception e) {
            LogUtils.stackTraceToString(e);
            DialogUtils.showToast("订单暂时不能支付（" + e.getMessage() + ")");
        }

        public Boolean fetchPaymentStatus() throws InternalException {
            return new OrderApi().canPay(orderId);
        }

        public void onPaymentStatus(Boolean status) {
            ((OrderActionFragment) getTarget()).startPayment(status);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Pending delayed checks see these values and stop. No later lifecycle call restarts
        // polling, so it resumes only when a new QR code is decoded.
        qrOrderId = null;
        pollEnabled = false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The host replaces this fragment when it restarts, so a QR code still shown would no
        // longer be polled.
        if (qrDialog != null && qrDialog.isShowing()) {
            qrDialog.dismiss();
        }
    }

    private void startPayment(Boolean status) {
        if (status != null && status) {
            OrderEntity order = orderDetail.getOrder();
            // The id is passed as a string, together with the branch price and order type taken
            // from the same loaded order.
            ToPayActivity.start(getActivity(), String.valueOf(order.getId()), order.getBranchPrice(), order.getOrderType());
        } else {
            DialogUtils.showToast("订单暂时不能支付");
        }
    }


    /**
     * Its target is the host activity, so onStart, onFinish and onError show and clear the waiting
     * dialog and toast on that activity.
     */
    private static class RefundDetailTask extends WeakTask {


        private long orderId;
        private OrderEntity orderEntity;

        public RefundDetailTask(OrderDetailActivity activity, long orderId, OrderEntity order) {
            super(activity);
            this.orderId = orderId;
            this.orderEntity = order;
        }


        @Override public Object call() throws InternalException {
            return fetchRefundAmount();
        }

        @Override public void onSuccess(Object result) {
            showRefund((RefundAmount) result);
        }

        @Override public void onError(Exception e) {
            super.onError(e);
            DialogUtils.postToast((Context) getTarget(), "获取退款费用明细失败(" + e.getMessage() + ")");
        }

        @Override public void onStart() {
            super.onStart();
            DialogHelper.showWaiting((Activity) getTarget());
        }

        @Override public void onFinish() {
            super.onFinish();
            DialogHelper.dismissDialog((Activity) getTarget());
        }

        public RefundAmount fetchRefundAmount() throws InternalException {
            // Fully qualified because the imported OrderApi is the base one, while the refund
            // amount comes from the branch OrderApi.
            return new cn.solnetro.branch.order.api.OrderApi().getRefundAmount(orderId);
        }

        public void showRefund(RefundAmount result) {
            // orderEntity.getId() is the same value the caller passed as orderId.
            RefundSubmitActivity.start((Activity) getTarget(), orderEntity.getId(), result);
        }
    }

    /**
     * bindCarInfo reads back the "OrderItem" key. Fragment.instantiate uses the application
     * context.
     */
    public static Fragment newInstance(Long orderId, int orderStatus, OrderItem orderItem) {
        Bundle args = new Bundle();
        args.putLong("orderId", orderId);
        args.putInt("status", orderStatus);
        args.putSerializable("OrderItem", orderItem);
        return Fragment.instantiate(AppConfig.getApplication(), OrderActionFragment.class.getName(), args);
    }

    @Override public void onAttach(Context context) {
        super.onAttach(context);
        // Attaching to a host that does not implement OrderUpdateListener fails immediately, so
        // the listener is never null while the fragment is attached.
        if (!(context instanceof OrderUpdateListener)) {
            throw new IllegalArgumentException("context must implements GetIsPaidListener");
        }
        paidStatusListener = (OrderUpdateListener) context;
    }

    @Override public void onDetach() {
        super.onDetach();
        this.paidStatusListener = null;
    }

    public interface OrderUpdateListener {
        void onOrderUpdated(OrderEntity orderEntity);
    }

}
