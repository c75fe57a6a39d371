/*
 * Serves the miscellaneous bridge calls a web page makes through a custom URI, choosing the action
 * from the URI path and reading every argument from the URI's query parameters. handle delegates
 * to handlePath, which runs one action and returns a string for /version, /copy and /info, or null
 * for the rest. Dialog actions are posted to the UI thread and answer later by queuing a callback
 * payload under the session's referrer, not through the return value. Clipboard reads and the
 * device info map are given only to pages whose URL passes the host whitelist.
 */
package cn.callalin.android.core.activity.refactorwebview.protocol;

import android.content.Intent;
import android.net.Uri;

import cn.callalin.android.core.TrackingHelper;
import cn.callalin.android.core.activity.refactorwebview.config.BaseProtocolHandler;
import cn.callalin.android.core.activity.refactorwebview.config.ProtocolVersion;
import cn.callalin.android.core.activity.refactorwebview.helper.CallPhoneHelper;
import cn.callalin.android.core.activity.refactorwebview.helper.DialogFactory;
import cn.callalin.android.core.activity.refactorwebview.webview.WebViewSession;
import cn.callalin.android.core.api.params.ApiUrlBuilder;
import cn.callalin.android.core.config.AppConfig;
import cn.callalin.android.core.utils.ToastUtils;
import cn.callalin.android.core.utils.LogUtils;
import cn.callalin.android.core.utils.StringUtils;
import cn.callalin.android.core.utils.ThreadUtils;
import cn.callalin.android.core.activity.refactorwebview.protocol.util.UrlUtils;

import com.alibaba.fastjson.JSONObject;

public class MiscProtocolHandler extends BaseProtocolHandler {

    public MiscProtocolHandler(Uri uri) {
        super(uri);
    }

    @Override
    public String handle(WebViewSession session) {
        return handlePath(session);
    }

    /**
     * 其他
     */
    private String handlePath(final WebViewSession session) {
        String result = null;
        // Switching on a String throws NullPointerException when the path is null, so the URI must
        // carry a path; any unknown path falls to default and the method returns null.
        switch (uri.getPath()) {
            case "/call":
                callNative(session);
                break;
            case "/log":
                log();
                break;
            case "/open":
                openApp(session);
                break;
            case "/toast":
                showToast();
                break;
            case "/alert":
                // Posted rather than run inline because dialogs must be built on the main thread;
                // handlePath returns null at once, and for /confirm the user's answer arrives
                // later through the session's callback data.
                ThreadUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showAlert(session);
                    }
                });
                break;
            case "/confirm":
                ThreadUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showConfirm(session);
                    }
                });
                break;
            case "/version":
                result = ProtocolVersion.VERSION;
                break;
            case "/copy":
                // Writing is open to any page that supplies text, but reading (empty text) needs a
                // whitelisted host; e.g. a non-whitelisted page sending no text gets an empty
                // string, while any successful write returns null.
                if (StringUtils.isNotEmpty(uri.getQueryParameter("text"))
                        || UrlUtils.isHostWhitelisted(session.getUrl())) {
                    result = copyOrReadClipboard();
                } else {
                    result = "";
                }
                break;
            case "/info":
                result = getInfo(session);
                break;
            case "/stat":
                reportStat();
                break;
            default:
                break;
        }
        return result;
    }

    /**
     * 解析协议参数并交给呼叫处理
     */
    private void callNative(WebViewSession session) {
        // The whole URI string is reparsed into a parameter map, so every query parameter, not
        // only known ones, reaches the call helper together with the session.
        CallPhoneHelper.callFromParams(UrlUtils.parseQueryParams(uri.toString()), session);
    }

    /**
     * native层打日志
     */
    private void log() {
        LogUtils.info(uri.getQueryParameter("tag"), uri.getQueryParameter("message"));
    }

    /**
     * 按包名打开其他App
     */
    private void openApp(WebViewSession session) {
        // The package name arrives URL-encoded and is decoded before lookup;
        // getLaunchIntentForPackage returns null when the package is not installed or has no
        // launcher entry, and then nothing happens.
        String pack = cn.callalin.android.core.utils.UrlUtils.decodeUrl(uri.getQueryParameter("pack"), "UTF-8");
        if (StringUtils.isNotEmpty(pack)) {
            Intent launchIntent = AppConfig.getApplication().getPackageManager().getLaunchIntentForPackage(pack);
            if (launchIntent != null) {
                session.getWebView().getContext().startActivity(launchIntent);
            }
        }
    }

    /**
     * toast
     */
    private void showToast() {
        ToastUtils.showToast(uri.getQueryParameter("message"));
    }

    /**
     * alert对话框
     */
    private void showAlert(WebViewSession session) {
        String message = uri.getQueryParameter("message");
        String title = uri.getQueryParameter("title");
        // An empty or missing title falls back to a fixed default title, while the message is
        // passed through as given, even if null.
        title = StringUtils.isEmpty(title) ? "提示" : title;
        DialogFactory.createAlertDialog(session.getWebView().getContext(), message, title, false, null).show();
    }

    /**
     * confirm对话框
     */
    private void showConfirm(WebViewSession session) {
        String message = uri.getQueryParameter("message");
        String title = uri.getQueryParameter("title");
        String action = uri.getQueryParameter("action");
        String cancel = uri.getQueryParameter("cancel");
        // Only the two button labels get defaults here; the title is passed through unchanged and
        // may be null.
        action = StringUtils.isEmptyOrNull(action) ? "确定" : action;
        cancel = StringUtils.isEmptyOrNull(cancel) ? "取消" : cancel;
        DialogFactory.createConfirmDialog(session.getWebView().getContext(), message, title, action, cancel, false, new DialogFactory.ConfirmCallback() {
            @Override
            public void onConfirm() {
                try {
                    // Both buttons answer the page through the referrer's callback slot: confirm
                    // builds its result from "true" and cancel from "false", with the other
                    // arguments the same, and any failure while posting is only logged.
                    JSONObject objResult = buildResult("true", true, 0, "");
                    session.getWebView().getProtocolHandler().addCallbackData(session.getReferrer(), objResult.toString());
                } catch (Exception e) {
                    LogUtils.debug("默认替换", e);
                }
            }

            @Override
            public void onCancel() {
                try {
                    JSONObject objResult = buildResult("false", true, 0, "");
                    session.getWebView().getProtocolHandler().addCallbackData(session.getReferrer(), objResult.toString());
                } catch (Exception e) {
                    LogUtils.debug("默认替换", e);
                }
            }
        }).show();
    }

    /**
     * 复制或读取剪切板
     */
    private String copyOrReadClipboard() {
        String text = uri.getQueryParameter("text");
        // A non-empty text argument means write and yields null; an empty one means read and
        // yields the current clipboard text.
        if (StringUtils.isNotEmpty(text)) {
            // copy to clipboard
            copyToClipboard(text);
            return null;
        } else {
            // read from clipboard
            return readClipboard();
        }
    }

    /**
     * 读剪辑版
     */
    private String readClipboard() {
        return UrlUtils.getClipboardText();
    }

    /**
     * 写剪辑版
     */
    private void copyToClipboard(String text) {
        UrlUtils.copyToClipboard(text);
    }

    /**
     * 获取一堆信息
     */
    private String getInfo(WebViewSession session) {
        // Non-whitelisted pages get an empty string; whitelisted ones get the request parameter
        // map from ApiUrlBuilder, serialized with org.json rather than fastjson.
        return UrlUtils.isHostWhitelisted(session.getUrl()) ?
                new org.json.JSONObject(ApiUrlBuilder.buildParams("4.3")).toString() :
                "";
    }

    /**
     * 统计
     */
    private void reportStat() {
        try {
            String eventId = uri.getQueryParameter("eventId");
            String eventName = uri.getQueryParameter("eventName");
            // Both eventId and eventName must be non-empty or nothing is reported; any exception
            // from tracking is logged and swallowed so this bridge call never propagates a
            // failure.
            if (StringUtils.isNotEmpty(eventId) && StringUtils.isNotEmpty(eventName)) {
                // 进行统计
                TrackingHelper.logEventSimple(eventId, eventName);
            }
        } catch (Exception e) {
            LogUtils.debug("默认替换", e);
        }
    }
}
