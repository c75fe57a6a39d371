package cn.callalin.android.core.activity.refactorwebview.helper;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import cn.callalin.android.core.TrackingHelper;
import cn.callalin.android.core.activity.refactorwebview.webview.WebViewSession;
import cn.callalin.android.core.callphone.CallPhoneManager;
import cn.callalin.android.core.callphone.PhoneCallRequest;
import cn.callalin.android.core.config.AppConfig;
import cn.callalin.android.core.ui.DialogUtils;
import cn.callalin.android.core.utils.LogUtils;
import cn.callalin.android.core.utils.StringUtils;
import cn.callalin.android.core.utils.ThreadUtils;

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 网页协议 /system/call：参数 phone 是 {"名称":"号码"} 的 JSON，另有 title、group、source、label。
 * 没有 title 时直接拨第一个号码；有 title 时先弹框列出号码，用户选中后才拨号。
 */
public class CallPhoneHelper {

    private CallPhoneHelper() {
    }

    public static void callFromParams(Map<String, String> params, final WebViewSession session) {
        if (params == null) {
            params = new java.util.HashMap<>();
        }
        final String title = params.get("title");
        final String group = params.get("group");
        final String label = params.get("label");
        final String source = params.get("source");
        final List<String[]> phones = parsePhones(params.get("phone"));
        if (phones.isEmpty()) {
            DialogUtils.showToast("当前电话为空");
        } else if (StringUtils.isEmpty(title)) {
            String[] phone = phones.get(0);
            CallPhoneManager.getInstance().callPhone(new PhoneCallRequest(phone[1].replace("-", ""), group, source, label));
        } else {
            ThreadUtils.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showChooser(session, title, group, source, label, phones);
                }
            });
        }
    }

    private static void showChooser(WebViewSession session, String title, final String group, final String source,
                                    final String label, final List<String[]> phones) {
        Context context = session != null && session.getWebView() != null ? session.getWebView().getContext() : null;
        if (!(context instanceof Activity)) {
            context = AppConfig.getActivity();
        }
        if (context == null || ((Activity) context).isFinishing()) {
            return;
        }
        final String url = session != null ? session.getUrl() : "";
        String[] items = new String[phones.size()];
        for (int i = 0; i < phones.size(); i++) {
            items[i] = phones.get(i)[0] + ":" + phones.get(i)[1];
        }
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setItems(items, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String phone = phones.get(which)[1].replace("-", "");
                        CallPhoneManager.getInstance().callPhone(new PhoneCallRequest(phone, group, source, label));
                        TrackingHelper.logTelConfirm(url);
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        TrackingHelper.logTelCancel(url);
                    }
                })
                .show();
        TrackingHelper.logTelAll(url);
    }

    /**
     * {"名称":"号码"} → [名称, 号码]，顺序同 JSON；格式不对时为空
     */
    private static List<String[]> parsePhones(String phoneJson) {
        List<String[]> phones = new ArrayList<>();
        if (StringUtils.isEmpty(phoneJson)) {
            return phones;
        }
        try {
            JSONObject root = JSONObject.parseObject(phoneJson, com.alibaba.fastjson.parser.Feature.OrderedField);
            for (Map.Entry<String, Object> entry : root.entrySet()) {
                if (entry.getValue() != null && StringUtils.isNotEmpty(entry.getValue().toString())) {
                    phones.add(new String[]{entry.getKey(), entry.getValue().toString()});
                }
            }
        } catch (Exception e) {
            LogUtils.error("CallPhoneHelper", e);
        }
        return phones;
    }
}
