/*
 * Holds five amount strings in one object: rebate amount, total price, trailer fee, self award and
 * staff fee, which together cover every field of the separate one-way, round-trip, self and staff
 * beans. Values are stored and returned unchanged with no parsing. It overrides no toString, so
 * logging it shows only the default class-and-hash form.
 */
package cn.solnetro.branch.order.bean;

import cn.callalin.android.ui.framework.mvp.BaseModel;

public class RebateAndAmountInfo implements BaseModel {

    private String rebateAmount;
    private String totalPrice;
    private String trailerFee;
    private String selfAward;
    private String staffFee;

    public String getRebateAmount() {
        return rebateAmount;
    }

    public void setRebateAmount(String rebateAmount) {
        this.rebateAmount = rebateAmount;
    }

    public String getTotalPrice() {
        return totalPrice;
    }

    public void setTotalPrice(String totalPrice) {
        this.totalPrice = totalPrice;
    }

    public String getTrailerFee() {
        return trailerFee;
    }

    public void setTrailerFee(String trailerFee) {
        this.trailerFee = trailerFee;
    }

    public String getSelfAward() {
        return selfAward;
    }

    public void setSelfAward(String selfAward) {
        this.selfAward = selfAward;
    }

    public String getStaffFee() {
        return staffFee;
    }

    public void setStaffFee(String staffFee) {
        this.staffFee = staffFee;
    }
}
