/*
 * Holds the round-trip figures (rebate amount, total price and trailer fee) as strings, with the
 * same fields as OneWayInfoBean so both can be read the same way. Values pass through unparsed,
 * and toString prints each one in quotes, showing unset fields as 'null'.
 */
package cn.solnetro.branch.order.bean;

import cn.callalin.android.ui.framework.mvp.BaseModel;

public class RoundTripInfoBean implements BaseModel {

    private String rebateAmount;
    private String totalPrice;
    private String trailerFee;

    @Override
    public String toString() {
        return "RoundTripInfoBean{" +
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
