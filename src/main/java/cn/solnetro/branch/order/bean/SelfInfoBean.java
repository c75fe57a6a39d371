/*
 * Holds the self-service figures as strings: rebate amount and total price, plus a self award in
 * place of the trailer fee that the one-way and round-trip beans carry. Setters store values
 * exactly as given, and toString prints all three quoted, with unset fields shown as 'null'.
 */
package cn.solnetro.branch.order.bean;

import cn.callalin.android.ui.framework.mvp.BaseModel;

public class SelfInfoBean implements BaseModel {

    private String rebateAmount;
    private String totalPrice;
    private String selfAward;

    @Override
    public String toString() {
        return "SelfInfoBean{" +
                "rebateAmount='" + rebateAmount + '\'' +
                ", totalPrice='" + totalPrice + '\'' +
                ", selfAward='" + selfAward + '\'' +
                '}';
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

    public String getSelfAward() {
        return selfAward;
    }

    public void setSelfAward(String selfAward) {
        this.selfAward = selfAward;
    }
}
