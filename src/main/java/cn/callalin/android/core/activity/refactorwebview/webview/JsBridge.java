/*
 * Keeps a named space of JavaScript-callable functions tied to one CallalinWebView, and builds the
 * JSON reply strings those functions return. Functions are stored by name, with a leading slash
 * added outside the default space. invokeFunction looks them up, and dispatchCallback sends data
 * back to the page through the web view's protocol handler under a listener URL. A bridge must be
 * attached to a web view before any callback data can be sent.
 */
package cn.callalin.android.core.activity.refactorwebview.webview;

import cn.callalin.android.core.utils.LogUtils;
import cn.callalin.android.core.utils.StringUtils;

import com.alibaba.fastjson.JSONObject;

import java.util.HashMap;
import java.util.Map;

public class JsBridge {
    private CallalinWebView webView;
    private String spaceName;
    /**
     * Maps function names to implementations; a name may map to null.
     */
    private Map<String, JsFunction> functionMap = new HashMap<>();

    public JsBridge(String spaceName) {
        if (StringUtils.isEmpty(spaceName)) {
            // Null or empty space names are rejected with IllegalArgumentException.
            throw new IllegalArgumentException("spaceName must not be null.");
        }

        this.spaceName = spaceName;
    }

    public JsBridge(String spaceName, CallalinWebView webView) {
        this(spaceName);
        // The field is set before attachJsBridge, so that call sees the bridge as attached and
        // goes straight to registering it.
        this.webView = webView;
        webView.attachJsBridge(this);
    }

    public static String buildSuccessResult(Object data, String message) {
        // For data 5 and message "ok", the string holds data 5, success true and message "ok".
        JSONObject result = new JSONObject();
        try {
            result.put("data", data);
            result.put("success", true);
            result.put("message", message);
        } catch (Exception e) {
            LogUtils.error("默认替换", e);
        }

        return result.toJSONString();
    }

    public static String buildSuccessMessage(String message) {
        JSONObject result = new JSONObject();
        try {
            result.put("success", true);
            result.put("message", message);
        } catch (Exception e) {
            LogUtils.error("默认替换", e);
        }

        return result.toJSONString();
    }

    /**
     * Same shape as the success result but without data, with success false and errorCode holding
     * the given code.
     */
    public static String buildErrorResult(String message, int errorCode) {
        JSONObject result = new JSONObject();
        try {
            result.put("success", false);
            result.put("errorCode", errorCode);
            result.put("message", message);
        } catch (Exception e) {
            LogUtils.error("默认替换", e);
        }

        return result.toJSONString();
    }

    boolean isAttached() {
        return webView != null;
    }

    void attachWebView(CallalinWebView webView) {
        this.webView = webView;
        webView.attachJsBridge(this);
    }

    String getSpaceName() {
        return spaceName;
    }

    String invokeFunction(String functionName, Map<String, String> params) {
        JsFunction function = functionMap.get(functionName);
        // Unknown names and names stored with a null function both give null.
        if (function == null) {
            return null;
        }

        return function.call(params);
    }

    /**
     * Null or empty names throw, and an existing name is replaced. In a space other than the
     * default, "share" is stored as "/share", and "/share" stays as it is.
     */
    public void registerFunction(String functionName, JsFunction function) {
        if (StringUtils.isEmpty(functionName)) {
            throw new IllegalArgumentException("functionName must not be null.");
        }

        // Functions outside the default space are keyed by path
        if (!"core.bridge.vendor.example".equals(spaceName) && !functionName.startsWith("/")) {
            functionName = "/" + functionName;
        }

        functionMap.put(functionName, function);
    }

    public void dispatchCallback(String functionName, String callbackData) {
        if (StringUtils.isEmpty(functionName)) {
            throw new IllegalArgumentException("functionName must not be null.");
        }

        if (!functionMap.containsKey(functionName)) {
            // The name is stored with a null function, so invokeFunction returns null for it until
            // a real function is registered.
            registerFunction(functionName, null);
        }

        // A null callbackData only registers the name and sends nothing.
        if (callbackData != null) {
            if (webView == null) {
                throw new RuntimeException("You should use JsBridge(String spaceName, CallalinWebView webView) outside of HTML5Fragment and HTML5Activity.");
            }
            // For functionName "onDone", the URL becomes the listener prefix followed by "onDone",
            // the same prefix that UrlUtils.isListenerUrl tests.
            webView.getProtocolHandler().invokeCallback("http://listener.bridge.vendor.example/" + functionName, callbackData);
        }
    }

    public interface JsFunction {
        String call(Map<String, String> params);
    }
}
