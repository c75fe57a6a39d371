/*
 * Holds the staff-service figures as strings: rebate amount, total price and a staff fee in place
 * of a trailer fee. Its accessor order differs from the sibling beans but has no effect. Values
 * are stored as given, and toString prints all three quoted.
 */
package cn.solnetro.branch.order.bean;

import cn.callalin.android.ui.framework.mvp.BaseModel;

public class StaffInfoBean implements BaseModel {

    private String rebateAmount;
    private String totalPrice;
    private String staffFee;

    @Override
    public String toString() {
        return "StaffInfoBean{" +
                "rebateAmount='" + rebateAmount + '\'' +
                ", totalPrice='" + totalPrice + '\'' +
                ", staffFee='" + staffFee + '\'' +
                '}';
    }

    public String getStaffFee() {
        return staffFee;
    }

    public void setStaffFee(String staffFee) {
        this.staffFee = staffFee;
    }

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
}
