package cn.callalin.android.core.callphone;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import cn.callalin.android.core.config.AppConfig;
import cn.callalin.android.core.utils.LogUtils;
import cn.callalin.android.core.utils.StringUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * 拨打电话：无需确认的请求立即打开拨号界面；需要确认的先挂起，用户确认（confirm）后拨号，取消（cancel）则丢弃
 */
public class CallPhoneManager {

    private static final CallPhoneManager INSTANCE = new CallPhoneManager();

    private final Map<String, PhoneCallRequest> pending = new HashMap<String, PhoneCallRequest>();

    private CallPhoneManager() {
    }

    public static CallPhoneManager getInstance() {
        return INSTANCE;
    }

    public synchronized void callPhone(PhoneCallRequest request) {
        if (request == null || StringUtils.isEmpty(request.getPhone())) {
            return;
        }
        if (request.isNeedConfirm()) {
            pending.put(request.getPhone(), request);
        } else {
            dial(request);
        }
    }

    public synchronized void confirm(String phone) {
        PhoneCallRequest request = pending.remove(phone);
        if (request != null) {
            dial(request);
        }
    }

    public synchronized void cancel(String phone) {
        pending.remove(phone);
    }

    /**
     * 是否有等待确认的请求
     */
    public synchronized boolean isPending(String phone) {
        return pending.containsKey(phone);
    }

    private void dial(PhoneCallRequest request) {
        Context context = AppConfig.getActivity();
        if (context == null) {
            context = AppConfig.getApplication();
        }
        if (context == null) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + request.getPhone()));
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
            LogUtils.info("CallPhoneManager", "call " + request.getPhone() + " from " + request.getGroup() + "/" + request.getSource());
        } catch (Exception e) {
            LogUtils.warn("CallPhoneManager", e);
        }
    }
}
