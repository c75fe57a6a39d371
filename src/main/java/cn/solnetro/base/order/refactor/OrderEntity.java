package cn.solnetro.base.order.refactor;

import cn.callalin.android.ui.framework.mvp.BaseModel;
import cn.solnetro.base.order.bean.OrderService;
import cn.solnetro.base.order.bean.RefundAmount;
import java.util.List;

/**
 * The order itself within an order detail (order/view.htm): state, type, amounts and what the broker may still do with it.
 */
public class OrderEntity implements BaseModel {

    private Long id;
    private String code;
    private int status;
    private String orderType;
    private String mainType;
    private String content;
    private Long createTime;
    private String branchPrice;
    private String transportType;
    private int invoiceStatus;
    private boolean canPay;
    private boolean paid;
    private boolean deleted;
    private boolean share;
    private RefundAmount refundAmountInfo;
    private List<OrderService> totalContent;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getOrderType() {
        return orderType;
    }

    public void setOrderType(String orderType) {
        this.orderType = orderType;
    }

    public String getMainType() {
        return mainType;
    }

    public void setMainType(String mainType) {
        this.mainType = mainType;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public Long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(Long createTime) {
        this.createTime = createTime;
    }

    public String getBranchPrice() {
        return branchPrice;
    }

    public void setBranchPrice(String branchPrice) {
        this.branchPrice = branchPrice;
    }

    public String getTransportType() {
        return transportType;
    }

    public void setTransportType(String transportType) {
        this.transportType = transportType;
    }

    public int getInvoiceStatus() {
        return invoiceStatus;
    }

    public void setInvoiceStatus(int invoiceStatus) {
        this.invoiceStatus = invoiceStatus;
    }

    public boolean isCanPay() {
        return canPay;
    }

    public void setCanPay(boolean canPay) {
        this.canPay = canPay;
    }

    public boolean isPaid() {
        return paid;
    }

    public void setPaid(boolean paid) {
        this.paid = paid;
    }

    public boolean isDeleted() {
        return deleted;
    }

    public void setDeleted(boolean deleted) {
        this.deleted = deleted;
    }

    public boolean isShare() {
        return share;
    }

    public void setShare(boolean share) {
        this.share = share;
    }

    public RefundAmount getRefundAmountInfo() {
        return refundAmountInfo;
    }

    public void setRefundAmountInfo(RefundAmount refundAmountInfo) {
        this.refundAmountInfo = refundAmountInfo;
    }

    public List<OrderService> getTotalContent() {
        return totalContent;
    }

    public void setTotalContent(List<OrderService> totalContent) {
        this.totalContent = totalContent;
    }
}
