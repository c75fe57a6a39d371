/*
 * Turns WebView chrome events into native behaviour. JavaScript alert, confirm and prompt calls
 * and geolocation requests become DialogFactory dialogs whose buttons resolve the pending WebView
 * result. Progress, title and file-chooser events go to the WebViewEvents listener installed with
 * setListener. While no listener is set, those forwarded events are dropped. Whenever a page
 * dialog cannot be created, the matching default WebChromeClient handling takes over.
 */
package cn.callalin.android.core.activity.refactorwebview.client;

import android.app.Activity;
import android.app.Dialog;
import android.net.Uri;
import android.webkit.GeolocationPermissions;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import cn.callalin.android.core.activity.refactorwebview.helper.DialogFactory;
import cn.callalin.android.core.activity.refactorwebview.webview.WebViewEvents;
import cn.callalin.android.core.config.AppConfig;

public class CallalinWebChromeClient extends WebChromeClient {

    /**
     * Receiver for forwarded events; null until setListener is called.
     */
    private WebViewEvents listener;

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        if (listener != null) {
            listener.onProgressChanged(view, newProgress);
        }
    }

    @Override
    public void onReceivedTitle(WebView view, String title) {
        if (listener != null) {
            // The page title, not a URL, is what the listener receives through onUrlUpdated.
            listener.onUrlUpdated(title);
        }
    }

    @Override
    public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
        boolean consume;
        // Only the confirm button resolves this JsResult; the empty onCancel leaves it untouched.
        Dialog dialog = DialogFactory.createAlertDialog(view.getContext(), message, "提示", true, new DialogFactory.ConfirmCallback() {
            @Override
            public void onConfirm() {
                result.confirm();
            }

            @Override
            public void onCancel() {

            }
        });
        // Returning true tells the WebView the app shows the dialog and will resolve the result
        // itself; a null dialog hands control back to the default implementation.
        if (dialog != null) {
            dialog.show();
            consume = true;
        } else {
            consume = super.onJsAlert(view, url, message, result);
        }
        return consume;
    }

    @Override
    public boolean onJsConfirm(WebView view, String url, String message, final JsResult result) {
        boolean consume;
        Dialog dialog = DialogFactory.createConfirmDialog(view.getContext(), message, "", "确定", "取消", false, new DialogFactory.ConfirmCallback() {
            @Override
            public void onConfirm() {
                // Confirm and cancel map to the page's confirm() returning true and false
                // respectively.
                result.confirm();
            }

            @Override
            public void onCancel() {
                result.cancel();
            }
        });
        if (dialog != null) {
            dialog.show();
            consume = true;
        } else {
            consume = super.onJsConfirm(view, url, message, result);
        }
        return consume;
    }

    @Override
    public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, final JsPromptResult result) {
        boolean consume;
        Dialog dialog = DialogFactory.createPromptDialog(view.getContext(), message, defaultValue, "确定", "取消", new DialogFactory.PromptCallback() {
            @Override
            public void onConfirm(String value) {
                // The page's prompt gets the text the user typed.
                result.confirm(value);
            }

            @Override
            public void onCancel() {
                result.cancel();
            }
        });
        if (dialog != null) {
            dialog.show();
            consume = true;
        } else {
            consume = super.onJsPrompt(view, url, message, defaultValue, result);
        }
        return consume;
    }

    @Override
    public void onGeolocationPermissionsShowPrompt(String origin, final GeolocationPermissions.Callback callback) {
        // Geolocation has no WebView argument, so the dialog is built on the activity held by
        // AppConfig; without one, the default prompt behaviour applies.
        Activity activity = AppConfig.getActivity();
        if (activity == null) {
            super.onGeolocationPermissionsShowPrompt(origin, callback);
            return;
        }
        String msg = origin + "想要使用您的手机的位置信息。";
        final String finalOrigin = origin;
        Dialog dialog = DialogFactory.createConfirmDialog(activity, msg, "温馨提示", "允许", "拒绝", false, new DialogFactory.ConfirmCallback() {
            @Override
            public void onConfirm() {
                // The third argument of invoke is retain: an allowed origin is remembered by the
                // WebView, while a refusal is not, so a later request from that origin asks again.
                callback.invoke(finalOrigin, true, true);
            }

            @Override
            public void onCancel() {
                callback.invoke(finalOrigin, false, false);
            }
        });
        if (dialog != null) {
            dialog.show();
        }
    }

    /**
     * Each openFileChooser overload forwards to the same listener method, passing null for the
     * acceptType and capture arguments it lacks.
     */
    @Override
    public void openFileChooser(ValueCallback<Uri> uploadMsg,
                                String acceptType, String capture) {
        if (listener != null) {
            listener.openFileChooser(uploadMsg, acceptType, capture);
        }
    }

    public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType) {
        if (listener != null) {
            listener.openFileChooser(uploadMsg, acceptType, null);
        }
    }

    public void openFileChooser(ValueCallback<Uri> uploadMsg) {
        if (listener != null) {
            listener.openFileChooser(uploadMsg, null, null);
        }
    }

    /**
     * Returning true claims the request, so the WebView waits for filePathCallback to be called by
     * whoever handles it.
     */
    @Override
    public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, WebChromeClient.FileChooserParams fileChooserParams) {
        if (listener != null) {
            listener.onShowFileChooser(webView, filePathCallback, fileChooserParams);
        }
        return true;
    }

    public void setListener(WebViewEvents listener) {
        this.listener = listener;
    }
}
