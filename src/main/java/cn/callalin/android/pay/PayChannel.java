package cn.callalin.android.pay;

/**
 * The pay apps an order can be paid through.
 */
public enum PayChannel {
    /** WeChat Pay in the WeChat app. */
    WEIXIN_APP,
    /** Alipay in the Alipay app. */
    ALIPAY_APP
}
