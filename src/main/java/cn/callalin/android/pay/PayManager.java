package cn.callalin.android.pay;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alipay.sdk.app.PayTask;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.Map;

/**
 * Hands a payment to the pay app of its channel and tells the outcome by a local broadcast, one of
 * the ACTION_* below. Callers register for these actions before they call {@link #pay}.
 */
public class PayManager {

    public static final String ACTION_PAY_SUCCESS = "cn.callalin.android.pay.ACTION_PAY_SUCCESS";
    public static final String ACTION_PAY_FAILURE = "cn.callalin.android.pay.ACTION_PAY_FAILURE";
    public static final String ACTION_PAY_CANCELED = "cn.callalin.android.pay.ACTION_PAY_CANCELED";
    public static final String ACTION_NETWORK_ERROR = "cn.callalin.android.pay.ACTION_NETWORK_ERROR";
    public static final String ACTION_PAY_PROCESSING = "cn.callalin.android.pay.ACTION_PAY_PROCESSING";
    public static final String EXTRA_ORDER_NUMBER = "orderNumber";

    /** The order of the WeChat payment under way, for the result WeChat reports later. */
    private static String weChatOrderNumber;

    public static void pay(final Activity activity, final PayRequest request) {
        if (request == null || request.getPayChannel() == null || request.getContent() == null) {
            send(activity, ACTION_PAY_FAILURE, request == null ? null : request.getOrderNumber());
            return;
        }
        final Context context = activity.getApplicationContext();
        switch (request.getPayChannel()) {
            case ALIPAY_APP:
                // Alipay's PayTask blocks until the user is done, so it runs off the main thread.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        Map<String, String> result = new PayTask(activity).payV2(request.getContent(), true);
                        send(context, actionOfAlipayStatus(result == null ? null : result.get("resultStatus")), request.getOrderNumber());
                    }
                }).start();
                break;
            case WEIXIN_APP:
                payWithWeChat(context, request);
                break;
            default:
                send(context, ACTION_PAY_FAILURE, request.getOrderNumber());
        }
    }

    /**
     * WeChat's pay request comes from the server as JSON with WeChat's own keys (appid, partnerid,
     * prepayid, noncestr, timestamp, package, sign). WeChat reports the outcome to the app's
     * WXPayEntryActivity, which passes it on to {@link #onWeChatPayResult}.
     */
    private static void payWithWeChat(Context context, PayRequest request) {
        JSONObject info;
        try {
            info = JSON.parseObject(request.getContent());
        } catch (Exception e) {
            info = null;
        }
        if (info == null || info.getString("appid") == null) {
            send(context, ACTION_PAY_FAILURE, request.getOrderNumber());
            return;
        }
        IWXAPI api = WXAPIFactory.createWXAPI(context, info.getString("appid"));
        if (!api.isWXAppInstalled()) {
            send(context, ACTION_PAY_FAILURE, request.getOrderNumber());
            return;
        }
        api.registerApp(info.getString("appid"));
        PayReq req = new PayReq();
        req.appId = info.getString("appid");
        req.partnerId = info.getString("partnerid");
        req.prepayId = info.getString("prepayid");
        req.nonceStr = info.getString("noncestr");
        req.timeStamp = info.getString("timestamp");
        req.packageValue = info.getString("package");
        req.sign = info.getString("sign");
        weChatOrderNumber = request.getOrderNumber();
        if (!api.sendReq(req)) {
            send(context, ACTION_PAY_FAILURE, request.getOrderNumber());
        }
    }

    /**
     * WeChat's pay result (BaseResp.errCode: 0 paid, -2 cancelled by the user, others failed).
     */
    public static void onWeChatPayResult(Context context, int errCode) {
        String action = errCode == 0 ? ACTION_PAY_SUCCESS : errCode == -2 ? ACTION_PAY_CANCELED : ACTION_PAY_FAILURE;
        send(context, action, weChatOrderNumber);
        weChatOrderNumber = null;
    }

    /**
     * Alipay's resultStatus: 9000 paid, 8000 being processed, 6001 cancelled by the user, 6002
     * network error; anything else failed.
     */
    static String actionOfAlipayStatus(String resultStatus) {
        if ("9000".equals(resultStatus)) {
            return ACTION_PAY_SUCCESS;
        } else if ("8000".equals(resultStatus)) {
            return ACTION_PAY_PROCESSING;
        } else if ("6001".equals(resultStatus)) {
            return ACTION_PAY_CANCELED;
        } else if ("6002".equals(resultStatus)) {
            return ACTION_NETWORK_ERROR;
        }
        return ACTION_PAY_FAILURE;
    }

    private static void send(Context context, String action, String orderNumber) {
        Intent intent = new Intent(action);
        intent.putExtra(EXTRA_ORDER_NUMBER, orderNumber);
        LocalBroadcastManager.getInstance(context.getApplicationContext()).sendBroadcast(intent);
    }
}
