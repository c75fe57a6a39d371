package cn.callalin.android.core.activity.refactorwebview.jsapi;

import android.app.Dialog;
import android.content.Intent;

import cn.callalin.android.core.TrackingHelper;
import cn.callalin.android.core.activity.refactorwebview.config.ProtocolVersion;
import cn.callalin.android.core.activity.refactorwebview.protocol.util.UrlUtils;
import cn.callalin.android.core.activity.refactorwebview.helper.CallPhoneHelper;
import cn.callalin.android.core.activity.refactorwebview.helper.DialogFactory;
import cn.callalin.android.core.activity.refactorwebview.webview.JsBridge;
import cn.callalin.android.core.activity.refactorwebview.webview.CallalinWebView;
import cn.callalin.android.core.api.params.ApiUrlBuilder;
import cn.callalin.android.core.config.AppConfig;
import cn.callalin.android.core.ui.DialogUtils;
import cn.callalin.android.core.utils.LogUtils;
import cn.callalin.android.core.utils.PreferenceUtils;
import cn.callalin.android.core.utils.StringUtils;
import cn.callalin.android.core.utils.ThreadUtils;
import cn.callalin.android.core.utils.UrlEncodingUtils;

import com.alibaba.fastjson.JSONObject;

import java.util.Map;

/**
 * 系统 JS 处理器：/system/*。
 */
public class SystemJsHandler extends RegisteringBridgeHandler {

    public SystemJsHandler(CallalinWebView webView, JsBridge bridge) {
        super(webView, bridge);
    }

    /**
     * Binds every path handled here; each path string must match exactly what the page sends, and
     * a null return means the function gives the page no synchronous result.
     */
    @Override
    protected void registerHandlers() {
        // Phone-call parameters are forwarded unchanged together with the protocol context, so the
        // helper reads whatever keys the page supplied.
        bridge.registerFunction("/system/call", new JsBridge.JsFunction() {
            @Override
            public String call(Map<String, String> params) {
                dispatchCall(params);
                return null;
            }
        });

        bridge.registerFunction("/system/log", new JsBridge.JsFunction() {
            @Override
            public String call(Map<String, String> params) {
                logMessage(params);
                return null;
            }
        });

        bridge.registerFunction("/system/open", new JsBridge.JsFunction() {
            @Override
            public String call(Map<String, String> params) {
                openApp(params);
                return null;
            }
        });

        bridge.registerFunction("/system/toast", new JsBridge.JsFunction() {
            @Override
            public String call(Map<String, String> params) {
                showToast(params);
                return null;
            }
        });

        // Alert and confirm build dialogs, so they are posted to the UI thread and the bridge call
        // returns null at once without waiting for the dialog.
        bridge.registerFunction("/system/alert", new JsBridge.JsFunction() {
            @Override
            public String call(final Map<String, String> params) {
                ThreadUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showAlert(params);
                    }
                });
                return null;
            }
        });

        bridge.registerFunction("/system/confirm", new JsBridge.JsFunction() {
            @Override
            public String call(final Map<String, String> params) {
                ThreadUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showConfirm(params);
                    }
                });
                return null;
            }
        });

        // Returns the protocol version constant as the raw string result, not wrapped in a JSON
        // result like the other answers.
        bridge.registerFunction("/system/version", new JsBridge.JsFunction() {
            @Override
            public String call(Map<String, String> params) {
                return ProtocolVersion.VERSION;
            }
        });

        bridge.registerFunction("/system/copy", new JsBridge.JsFunction() {
            @Override
            public String call(Map<String, String> params) {
                copyText(params);
                return null;
            }
        });

        // Builds its JSON result synchronously; see getSystemInfo for what a page outside the host
        // whitelist receives.
        bridge.registerFunction("/system/info", new JsBridge.JsFunction() {
            @Override
            public String call(Map<String, String> params) {
                return getSystemInfo();
            }
        });

        bridge.registerFunction("/system/stat", new JsBridge.JsFunction() {
            @Override
            public String call(Map<String, String> params) {
                reportStat(params);
                return null;
            }
        });

        bridge.registerFunction("/system/setcache", new JsBridge.JsFunction() {
            @Override
            public String call(Map<String, String> params) {
                String key = params.get("key");
                String value = params.get("value");
                // A missing or empty key is rejected with an error result and nothing is stored.
                if (StringUtils.isEmpty(key)) {
                    return JsBridge.buildErrorResult("", 0);
                }
                // An absent value is stored as an empty string, so getcache later returns "" for
                // it, the same as for a key never written.
                if (StringUtils.isEmpty(value)) {
                    saveCache(key, "");
                } else {
                    saveCache(key, value);
                }
                return JsBridge.buildSuccessMessage("");
            }
        });

        bridge.registerFunction("/system/getcache", new JsBridge.JsFunction() {
            @Override
            public String call(Map<String, String> params) {
                // A null key is still echoed back; loadCache supplies "" when nothing is stored,
                // so the result carries both key and value fields.
                String key = params.get("key");
                JSONObject data = new JSONObject();
                data.put("key", key);
                data.put("value", loadCache(key));
                return JsBridge.buildSuccessResult(data, "");
            }
        });
    }

    // --- Private implementations ---

    private void dispatchCall(Map<String, String> params) {
        CallPhoneHelper.callFromParams(params, webView.getProtocolContext());
    }

    private void logMessage(Map<String, String> params) {
        String tag = params.get("tag");
        String message = params.get("message");
        LogUtils.info(tag, message);
    }

    private void openApp(Map<String, String> params) {
        String pack = params.get("pack");
        // The package name arrives URL-encoded and is decoded as UTF-8 first, e.g. com%2Eexample
        // becomes com.example before the lookup.
        String decodedPack = UrlEncodingUtils.decodeUrl(pack, "UTF-8");
        if (StringUtils.isNotEmpty(decodedPack)) {
            Intent intent = AppConfig.getApplication()
                    .getPackageManager()
                    .getLaunchIntentForPackage(decodedPack);
            // getLaunchIntentForPackage returns null when the package is not installed or has no
            // launcher activity; then nothing is started and the page gets no signal.
            if (intent != null) {
                webView.getContext().startActivity(intent);
            }
        }
    }

    private void showToast(Map<String, String> params) {
        String message = params.get("message");
        DialogUtils.showToast(message);
    }

    private void showAlert(Map<String, String> params) {
        String message = params.get("message");
        String title = params.get("title");
        // A missing title becomes an empty string before it reaches the dialog factory; the
        // message is passed as is.
        if (StringUtils.isEmpty(title)) {
            title = "";
        }
        Dialog alertDialog = DialogFactory.createAlertDialog(webView.getContext(), message, title, false, null);
        alertDialog.show();
    }

    private void showConfirm(Map<String, String> params) {
        String message = params.get("message");
        String title = params.get("title");
        String okButton = params.get("action");
        String cancelButton = params.get("cancel");
        // Blank or missing button labels fall back to 确定 (OK) and 取消 (Cancel).
        okButton = StringUtils.isEmptyOrNull(okButton) ? "确定" : okButton;
        cancelButton = StringUtils.isEmptyOrNull(cancelButton) ? "取消" : cancelButton;
        Dialog dialog = DialogFactory.createConfirmDialog(
                webView.getContext(),
                message,
                title,
                okButton,
                cancelButton,
                false,
                new DialogFactory.ConfirmCallback() {
                    @Override
                    public void onConfirm() {
                        try {
                            // The chosen button is reported as the string "true" or "false" in the
                            // data field, queued under the referrer of the page that asked;
                            // failures are only logged.
                            JSONObject result = buildResult("true", true, 0, "");
                            webView.getProtocolHandler().addCallbackData(webView.getProtocolContext().getReferrer(), result.toString());
                        } catch (Exception e) {
                            LogUtils.error("", e);
                        }
                    }

                    @Override
                    public void onCancel() {
                        try {
                            JSONObject result = buildResult("false", true, 0, "");
                            webView.getProtocolHandler().addCallbackData(webView.getProtocolContext().getReferrer(), result.toString());
                        } catch (Exception e) {
                            LogUtils.error("", e);
                        }
                    }
                });
        dialog.show();
    }

    private void copyText(Map<String, String> params) {
        // Posted to the UI thread. With text present it copies and sends nothing back; with empty
        // or missing text it reads the clipboard and returns its content as a later callback
        // result.
        ThreadUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                String text = params.get("text");
                if (StringUtils.isNotEmpty(text)) {
                    copyToClipboard(text);
                } else {
                    String clipboardText = getClipboardText();
                    JSONObject result = new JSONObject();
                    fillResult(result, clipboardText, true, 0, "");
                    webView.getProtocolHandler().addCallbackData(webView.getProtocolContext().getReferrer(), result.toString());
                }
            }
        });
    }

    private String getClipboardText() {
        return UrlUtils.getClipboardText();
    }

    private void copyToClipboard(String text) {
        UrlUtils.copyToClipboard(text);
    }

    private String getSystemInfo() {
        // Only pages whose URL passes the host whitelist receive the parameter map from
        // ApiUrlBuilder, built with the "4.3" argument; the map is serialized to a JSON string and
        // placed as a string inside the result's data, not as a nested object.
        if (UrlUtils.isHostWhitelisted(webView.getProtocolContext().getUrl())) {
            Map<String, String> params = ApiUrlBuilder.buildParams("4.3");
            org.json.JSONObject result = new org.json.JSONObject(params);
            return buildResult(result.toString(), true, 0, "").toJSONString();
        }
        // Pages outside the whitelist still get a success result, just with empty data.
        return buildResult("", true, 0, "").toJSONString();
    }

    private void reportStat(Map<String, String> params) {
        try {
            String eventId = params.get("eventId");
            String eventName = params.get("eventName");
            // Both eventId and eventName must be non-empty; otherwise the event is dropped without
            // any report to the page.
            if (StringUtils.isNotEmpty(eventId) && StringUtils.isNotEmpty(eventName)) {
                TrackingHelper.logEventSimple(eventId, eventName);
            }
        } catch (Exception e) {
            LogUtils.error("", e);
        }
    }

    private void saveCache(String key, String value) {
        // Every JS cache entry lives under the fixed name __js_cache_path, keyed by the
        // page-supplied key, so all pages share one key space.
        PreferenceUtils.putString("__js_cache_path", key, value);
    }

    private String loadCache(String key) {
        // Returns "" for a key never stored.
        return PreferenceUtils.getString("__js_cache_path", key, "");
    }
}
