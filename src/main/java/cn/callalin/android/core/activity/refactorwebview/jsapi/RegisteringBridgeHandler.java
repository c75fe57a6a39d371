/*
 * Base for module handlers that hold a JsBridge and register their functions while being
 * constructed.
 */
package cn.callalin.android.core.activity.refactorwebview.jsapi;

import cn.callalin.android.core.activity.refactorwebview.webview.JsBridge;
import cn.callalin.android.core.activity.refactorwebview.webview.CallalinWebView;

/**
 * 已经持有JsBridge对象的Handler基类，通常做为一些按模块分类Handler的基类
 */
public abstract class RegisteringBridgeHandler extends BaseBridgeHandler {
    protected JsBridge bridge;

    public RegisteringBridgeHandler(CallalinWebView webView, JsBridge bridge) {
        super(webView);
        this.bridge = bridge;
        // Called from the base constructor after bridge is set, so subclasses may use bridge here,
        // but their own field initializers and constructor bodies have not run yet.
        registerHandlers();
    }

    protected abstract void registerHandlers();

}
