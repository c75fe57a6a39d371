/*
 * Holds the one-way figures (rebate amount, total price and trailer fee) as plain strings that are
 * set and read without parsing or validation, so whatever format the data had is kept as is.
 * toString quotes each value, so an empty string shows as '' while an unset field shows as 'null'.
 */
package cn.solnetro.branch.order.bean;

import cn.callalin.android.ui.framework.mvp.BaseModel;

public class OneWayInfoBean implements BaseModel {

    private String rebateAmount;
    private String totalPrice;
    private String trailerFee;

    @Override
    public String toString() {
        return "OneWayInfoBean{" +
                "rebateAmount='" + rebateAmount + '\'' +
                ", totalPrice='" + totalPrice + '\'' +
                ", trailerFee='" + trailerFee + '\'' +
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

    public String getTrailerFee() {
        return trailerFee;
    }

    public void setTrailerFee(String trailerFee) {
        this.trailerFee = trailerFee;
    }
}
