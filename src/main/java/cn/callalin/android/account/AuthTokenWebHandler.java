package cn.callalin.android.account;

import android.net.Uri;

import cn.callalin.android.core.activity.refactorwebview.config.ProtocolRegistry;
import cn.callalin.android.core.activity.refactorwebview.webview.CallalinWebView;
import cn.callalin.android.core.activity.refactorwebview.webview.WebViewSession;
import cn.callalin.android.core.utils.StringUtils;

import java.lang.ref.WeakReference;

public class AuthTokenWebHandler implements ProtocolRegistry.UriHandler {

    private static WeakReference<CallalinWebView> pendingWebView;
    private static String pendingCallback;

    @Override
    public String handle(WeakReference<WebViewSession> sessionRef, Uri uri) {
        WebViewSession session = (sessionRef != null) ? sessionRef.get() : null;
        if (session == null) {
            return null;
        }

        pendingWebView = new WeakReference<>(session.getWebView());
        pendingCallback = session.getReferrer();

        return new AccountUriRequest(uri).handle(session);
    }

    public static void sendPendingCallback() {
        if (pendingWebView != null) {
            CallalinWebView contextWebView = pendingWebView.get();
            if (contextWebView != null && StringUtils.isNotEmpty(pendingCallback)) {
                // 返回AuthUser对象给H5
                AccountUriRequest accountUriRequest = new AccountUriRequest(null);
                contextWebView.getProtocolHandler().addCallbackData(pendingCallback, accountUriRequest.buildUserJson());

                // 清空WebView引用和回调
                pendingWebView.clear();
                pendingCallback = null;
            }
        }
    }
}
