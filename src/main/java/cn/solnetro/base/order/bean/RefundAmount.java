/*
 * Holds four refund amounts as strings exactly as received. No getter parses, formats or defaults
 * them, so any amount that is absent comes back null.
 */
package cn.solnetro.base.order.bean;

import cn.callalin.android.ui.framework.mvp.BaseModel;

public class RefundAmount implements BaseModel {
    /**
     * Because amounts are strings, parse them before comparing or adding. Comparing the text
     * compares characters, so for example "9" sorts after "10".
     */
    private String actualRefundAmount;
    private String canNotRefundAmount;
    private String rebateAmount;
    private String branchPrice;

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
