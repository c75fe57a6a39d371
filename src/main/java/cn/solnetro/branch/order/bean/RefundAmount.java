/*
 * Holds four refund figures as strings: the amount that cannot be refunded, the rebate amount, the
 * branch price and the actual refund amount. Nothing here computes or checks how they relate, so
 * any arithmetic between them, and any parsing of the text into numbers, is left to the code that
 * reads them.
 */
package cn.solnetro.branch.order.bean;

import cn.callalin.android.ui.framework.mvp.BaseModel;

public class RefundAmount implements BaseModel {
    private String canNotRefundAmount;
    private String rebateAmount;
    private String branchPrice;
    private String actualRefundAmount;

    public String getCanNotRefundAmount() {
        return canNotRefundAmount;
    }

    public void setCanNotRefundAmount(String canNotRefundAmount) {
        this.canNotRefundAmount = canNotRefundAmount;
    }

    public String getRebateAmount() {
        return rebateAmount;
    }

    public void setRebateAmount(String rebateAmount) {
        this.rebateAmount = rebateAmount;
    }

    public String getBranchPrice() {
        return branchPrice;
    }

    public void setBranchPrice(String branchPrice) {
        this.branchPrice = branchPrice;
    }

    public String getActualRefundAmount() {
        return actualRefundAmount;
    }

    public void setActualRefundAmount(String actualRefundAmount) {
        this.actualRefundAmount = actualRefundAmount;
    }
}
