/*
 * Abstract base for handlers of URIs caught from a web page. Each instance wraps one URI, and
 * subclasses implement handle against the current session. The two helpers produce the shared
 * result JSON with the keys data, errorCode, success and message.
 */
package cn.callalin.android.core.activity.refactorwebview.config;

import android.net.Uri;

import cn.callalin.android.core.activity.refactorwebview.webview.WebViewSession;
import cn.callalin.android.core.utils.LogUtils;

import com.alibaba.fastjson.JSONObject;

/**
 * 基础协议处理器
 */
public abstract class BaseProtocolHandler {
    /**
     * The URI this handler was built for; subclasses read it inside handle.
     */
    protected Uri uri;

    public BaseProtocolHandler(Uri uri) {
        super();
        this.uri = uri;
    }

    /**
     * 处理uri，并返回处理结果
     *
     * @param webViewSession 会话对象，保存了当前webView的信息
     * @return 处理结果，类型为json，不需要返回结果的处理器通常返回空对象即可
     */
    public abstract String handle(WebViewSession webViewSession);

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
}
