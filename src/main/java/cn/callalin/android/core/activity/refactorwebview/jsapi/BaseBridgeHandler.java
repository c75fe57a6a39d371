/*
 * Base class for JS API handlers bound to one CallalinWebView. It provides the shared result JSON
 * builders and a lenient boolean parser for string arguments sent by the page.
 */
package cn.callalin.android.core.activity.refactorwebview.jsapi;

import cn.callalin.android.core.activity.refactorwebview.webview.CallalinWebView;
import cn.callalin.android.core.utils.LogUtils;

import com.alibaba.fastjson.JSONObject;

/**
 * JsApi处理器基类
 */
public abstract class BaseBridgeHandler {
    protected CallalinWebView webView;

    public BaseBridgeHandler(CallalinWebView webView) {
        super();
        this.webView = webView;
    }


    /**
     * 构造一个默认结果对象
     */
    protected JSONObject buildResult(Object data, boolean success, int errorCode, String message) {
        JSONObject result = new JSONObject();
        try {
            result.put("data", data);
            result.put("errorCode", errorCode);
            result.put("success", success);
            result.put("message", message);
        } catch (Exception e) {
            LogUtils.debug("", e);
        }
        return result;
    }


    /**
     * 向已有的结果对象中填充数据
     */
    protected void fillResult(JSONObject result, Object data, boolean success, int errorCode, String message) {
        try {
            if (result != null) {
                result.put("data", data);
                result.put("errorCode", errorCode);
                result.put("success", success);
                result.put("message", message);
            }
        } catch (Exception e) {
            LogUtils.debug("", e);
        }
    }

    /**
     * Returns true only for the text true in any letter case. Null, empty or any other value gives
     * false, so yes or 1 also give false.
     */
    protected boolean toBoolean(String value) {
        boolean result = false;
        try {
            result = Boolean.parseBoolean(value);
        } catch (Exception e) {
            LogUtils.debug("", e);
        }

        return result;
    }
}
