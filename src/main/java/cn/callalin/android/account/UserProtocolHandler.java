package cn.callalin.android.account;

import android.net.Uri;

import cn.callalin.android.account.activity.AccountNavigator;
import cn.callalin.android.account.api.data.CheckType;
import cn.callalin.android.core.config.AppConfig;
import cn.callalin.android.core.protocol.ProtocolDispatcher;
import cn.callalin.android.core.ui.CallalinWebView;

import com.alibaba.fastjson.JSONObject;

import java.lang.ref.WeakReference;

public class UserProtocolHandler implements ProtocolDispatcher.ProtocolHandler {

    private static WeakReference<CallalinWebView> pendingWebView;
    private static String pendingCallback;

    @Override
    public String handle(WeakReference<CallalinWebView> webView, Uri uri, String code) {
        String host = uri.getHost();
        String path = uri.getPath();
        String referrer = "";
        try {
            referrer = uri.getQueryParameters("from").get(0);
        } catch (Exception ignored) {
        }

        if ("user".equals(host)) {
            if ("/get".equals(path)) {
                // 返回AuthUser对象给H5
                JSONObject result = new JSONObject();
                if (AccountManager.getInstance().getCurrentUser() != null) {
                    result.put("success", true);
                    result.put("data", AccountManager.getInstance().getCurrentUser());
                } else {
                    result.put("success", false);
                }
                return result.toJSONString();
            } else if ("/login".equals(path)) {
                // 触发登录流程
                if (AppConfig.getActivity() != null) {
                    pendingWebView = webView;
                    pendingCallback = code;
                    AccountManager.getInstance().login(AppConfig.getActivity(), CheckType.FALSE, 1, referrer);
                }
            } else if ("/logout".equals(path)) {
                AccountManager.getInstance().logout();
            } else if ("/register".equals(path)) {
                // 触发注册流程
                if (AppConfig.getActivity() != null) {
                    pendingWebView = webView;
                    pendingCallback = code;
                    AccountNavigator.launchRegister(AppConfig.getActivity(), CheckType.FALSE, 2, referrer);
                }
            }
        }

        return "";
    }

    public static void sendPendingCallback() {
        if (pendingWebView != null) {
            CallalinWebView contextWebView = pendingWebView.get();
            if (contextWebView != null) {
                // 返回AuthUser对象给H5
                JSONObject result = new JSONObject();
                if (AccountManager.getInstance().getCurrentUser() != null) {
                    result.put("success", true);
                    result.put("data", AccountManager.getInstance().getCurrentUser());
                } else {
                    result.put("success", false);
                }
                contextWebView.handleCallback(pendingCallback, result.toJSONString());

                // 清空WebView引用
                pendingWebView.clear();
            }
        }
    }
}
