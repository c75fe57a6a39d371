package cn.solnetro.branch.order.bean;

import cn.callalin.android.ui.framework.mvp.BaseModel;

/**
 * A refund request for an order (order-refund/refund.htm, sent as JSON in params): the order, why, and the amount to refund.
 */
public class RefundSubmitBean implements BaseModel {

    private Long orderId;
    private String reason;
    private String refundAmount;

    public Long getOrderId() {
        return orderId;
    }

    public void setOrderId(Long orderId) {
        this.orderId = orderId;
    }

    public String getReason() {
        return reason;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }

    public String getRefundAmount() {
        return refundAmount;
    }

    public void setRefundAmount(String refundAmount) {
        this.refundAmount = refundAmount;
    }
}
