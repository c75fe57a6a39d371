/*
 * Holds one lazily created, process-wide map from string keys to JsBridge.JsFunction. The map is a
 * ConcurrentHashMap, so several threads may read and write it.
 */
package cn.callalin.android.core.activity.refactorwebview.webview;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class BridgeRegistry {
    private Map<String, JsBridge.JsFunction> handlers;

    private static final class SingletonHolder {
        private static BridgeRegistry INSTANCE = new BridgeRegistry();
    }

    public static BridgeRegistry getInstance() {
        return SingletonHolder.INSTANCE;
    }

    public BridgeRegistry() {
        this.handlers = new ConcurrentHashMap<>();
    }


    /**
     * Returns the live map itself, so callers in this package change it directly.
     */
    Map<String, JsBridge.JsFunction> getHandlers() {
        return handlers;
    }
}
