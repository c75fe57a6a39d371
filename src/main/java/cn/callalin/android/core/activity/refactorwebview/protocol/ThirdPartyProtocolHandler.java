/*
 * Forwards a page's bridge call to a handler held in ProtocolRegistry, keyed by the URI host plus
 * path. The matching handler receives a weak reference to the session and the full URI, and its
 * return value becomes the result; with no handlers or no match the result is null.
 */
package cn.callalin.android.core.activity.refactorwebview.protocol;

import android.net.Uri;

import cn.callalin.android.core.activity.refactorwebview.config.BaseProtocolHandler;
import cn.callalin.android.core.activity.refactorwebview.config.ProtocolRegistry;
import cn.callalin.android.core.activity.refactorwebview.webview.WebViewSession;
import cn.callalin.android.core.utils.ListUtils;
import cn.callalin.android.core.utils.LogUtils;

import java.lang.ref.WeakReference;
import java.util.Map;

/**
 * 处理第三方协议（App注册）
 */
public class ThirdPartyProtocolHandler extends BaseProtocolHandler {

    public ThirdPartyProtocolHandler(Uri uri) {
        super(uri);
    }

    @Override
    public String handle(WebViewSession session) {
        return dispatchProtocol(session);
    }

    /**
     * 分发给App的协议（从注册中心取出）
     */
    private String dispatchProtocol(WebViewSession session) {
        String result = null;
        Map<String, ProtocolRegistry.UriHandler> handlers = ProtocolRegistry.getInstance().getHandlers();
        if (!ListUtils.isEmpty(handlers)) {
            // Host and path are joined with no separator added, e.g. host "pay" and path "/start"
            // give the key "pay/start".
            String protocol = uri.getHost() + uri.getPath();
            boolean contains = false;
            for (String p : handlers.keySet()) {
                if (p.equals(protocol)) {
                    contains = true;
                    break;
                }
            }
            if (contains) {
                result = handlers.get(protocol).handle(new WeakReference<>(session), uri);
            } else {
                LogUtils.warn("ThirdProtocol", "unknown protocol. the protocol is " + protocol);
            }
        }
        return result;
    }

}
