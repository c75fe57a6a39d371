/*
 * Process-wide registry that maps URI schemes to UriHandler callbacks, reached through one
 * instance created eagerly. Registering a handler can also raise the shared ProtocolVersion value.
 * Handlers live in a static concurrent map, so registration and lookup may run on different
 * threads.
 */
package cn.callalin.android.core.activity.refactorwebview.config;

import android.net.Uri;

import cn.callalin.android.core.activity.refactorwebview.webview.WebViewSession;
import cn.callalin.android.core.utils.MiscUtils;
import cn.callalin.android.core.utils.StringUtils;

import java.lang.ref.WeakReference;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ProtocolRegistry {
    private static ProtocolRegistry instance = new ProtocolRegistry();

    private static Map<String, UriHandler> handlers = new ConcurrentHashMap<String, UriHandler>();

    private ProtocolRegistry() {
        super();
    }

    public static ProtocolRegistry getInstance() {
        return instance;
    }

    /**
     * An empty scheme or a null handler is ignored, and its version is then not considered either.
     * A second registration for the same scheme replaces the earlier handler.
     */
    public void register(String scheme, UriHandler handler, String version) {
        if (StringUtils.isEmpty(scheme) || handler == null) {
            return;
        }
        handlers.put(scheme, handler);

        // 记录已注册协议中的最高版本号
        if (MiscUtils.compareVersion(ProtocolVersion.VERSION, version) == -1) {
            ProtocolVersion.VERSION = version;
        }
    }

    /**
     * Returns the live map, not a copy, so any change made through it is seen by every caller.
     */
    public Map<String, UriHandler> getHandlers() {
        return handlers;
    }

    public interface UriHandler {
        /**
         * 处理这个uri，并返回处理结果。通常返回null即可
         */
        String handle(WeakReference<WebViewSession> sessionRef, Uri uri);
    }
}
