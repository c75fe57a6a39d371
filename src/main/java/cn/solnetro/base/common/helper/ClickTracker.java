/*
 * Records named click events in the Umeng analytics SDK for taps on home, order, inquiry, account
 * and payment screens. Every public method funnels into the private trackEvent. Most pass a fixed
 * event name, some append a caller-supplied suffix, and some pick among fixed names from a code.
 * trackEvent sends the name with the application object from AppConfig as context. The class keeps
 * no state, so its methods may be called in any order.
 */
package cn.solnetro.base.common.helper;

import cn.callalin.android.core.config.AppConfig;

import com.umeng.analytics.MobclickAgent;

public class ClickTracker {

    public static void trackHome() {
        trackEvent("点击-首页");
    }

    public static void trackMessage() {
        trackEvent("点击-消息");
    }

    public static void trackInquiry() {
        trackEvent("点击-询价");
    }

    public static void trackOrder() {
        trackEvent("点击-订单");
    }

    public static void trackInsuranceInquiry() {
        trackEvent("点击-首页-保险询价");
    }

    public static void trackTireInquiry() {
        trackEvent("点击-首页-轮胎询价");
    }

    public static void trackMaintenanceInquiry() {
        trackEvent("点击-首页-维修配件询价");
    }

    public static void trackSelfPaidPainting() {
        trackEvent("点击-首页-自费钣喷");
    }

    public static void trackAccidentRepair() {
        trackEvent("点击-首页-出险维修");
    }

    public static void trackFreeOrder() {
        trackEvent("点击-首页-任性下单");
    }

    public static void trackPersonalCenter() {
        trackEvent("点击-首页-个人中心");
    }

    public static void trackOrderCount() {
        trackEvent("点击-首页-成单总数");
    }

    public static void trackMonthOrderAmount() {
        trackEvent("点击-首页-本月订单总额");
    }

    public static void trackCumulativeRebate() {
        trackEvent("点击-首页-累计返利金额");
    }

    public static void trackPlateInput(int type) {
        // 0表示没有车牌，1表示特殊车牌，其他表示删除
        if (type == 0) {
            trackEvent("点击-输入车牌-没有车牌");
        } else if (type == 1) {
            trackEvent("点击-输入车牌-特殊车牌");
        } else {
            trackEvent("点击-输入车牌-删除");
        }
    }

    public static void trackFillRemark() {
        trackEvent("填写备注信息");
    }

    public static void trackAddPhoto() {
        trackEvent("添加图片");
    }

    public static void trackChooseCarModel() {
        trackEvent("点击-选择车型");
    }

    /**
     * The item name is appended after a dash, so each distinct name is counted as its own event; a
     * null name becomes the text "null" through string concatenation.
     */
    public static void trackServiceSelect(String itemName) {
        trackEvent("点击-选择服务-" + itemName);
    }

    public static void trackChooseRepairShop() {
        trackEvent("点击-选择维修厂");
    }

    public static void trackSubmitOrder() {
        trackEvent("点击-任性下单-提交");
    }

    public static void trackUserAgreement() {
        trackEvent("点击-个人中心-用户协议");
    }

    public static void trackFlowerAccountShow() {
        trackEvent("点击-花生账户-体现");
    }

    public static void trackFlowerAccountDetail() {
        trackEvent("点击-花生账户-明细");
    }

    public static void trackPayment() {
        trackEvent("点击-结账付款-支付");
    }

    public static void trackForgotPassword() {
        trackEvent("点击-支付密码-忘记密码");
    }

    public static void trackSubmitPasswordApply() {
        trackEvent("点击-支付密码-提交申请");
    }

    public static void trackMessageList() {
        trackEvent("点击-消息列表");
    }

    /**
     * Uses the same naming scheme as trackServiceSelect, so each distinct list item name is
     * counted as a separate event.
     */
    public static void trackInquiryListItem(String itemName) {
        trackEvent("点击-询价列表-" + itemName);
    }


    /**
     * Maps a bottom-tab position to its tab event: 0 home, 1 message, 2 inquiry, 3 order. Any
     * other position records nothing, because the switch has no default branch.
     */
    public static void trackTabSelect(int position) {
        switch (position) {
            case 0:
                trackHome();
                break;
            case 1:
                trackMessage();
                break;
            case 2:
                trackInquiry();
                break;
            case 3:
                trackOrder();
                break;
        }
    }

    /**
     * Every tracker reaches the SDK through this one call, so changing the context or the SDK call
     * here changes how all events are sent.
     */
    private static void trackEvent(String eventName) {
        // The app's click statistics go to Umeng, as EventTracker's do.
        MobclickAgent.onEvent(AppConfig.getApplication(), eventName);
    }
}
