package cn.callalin.android.pay;

/**
 * One payment to hand to a pay app: the pay info the server signed for it (content), the order it
 * pays and the channel.
 */
public class PayRequest {

    /** The pay info as the server sends it: the Alipay order string, or WeChat's JSON pay request. */
    private String content;
    private String orderNumber;
    private PayChannel payChannel;

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getOrderNumber() {
        return orderNumber;
    }

    public void setOrderNumber(String orderNumber) {
        this.orderNumber = orderNumber;
    }

    public PayChannel getPayChannel() {
        return payChannel;
    }

    public void setPayChannel(PayChannel payChannel) {
        this.payChannel = payChannel;
    }
}
