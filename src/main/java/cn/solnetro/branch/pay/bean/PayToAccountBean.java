package cn.solnetro.branch.pay.bean;

import cn.callalin.android.ui.framework.mvp.BaseModel;

/**
 * An unsettled bill (pay/bill.htm): the order it belongs to and what it is for.
 */
public class PayToAccountBean implements BaseModel {

    private String orderId;
    private String content;
    private String amount;

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }
}
