/*
 * Each navigation is checked in shouldOverrideUrlLoading: tel: URLs go to a TelProtocolHandler,
 * callalin protocol URLs go to the JsProtocolHandler, and both use the shared WebViewSession.
 * Other URLs go to the optional WebViewEvents listener, or else to the default behaviour. Page
 * starts record the URL in the session and the form helper. Page finishes inject JavaScript.
 * Resource loads trigger form injection. A load error shows the bundled error page unless the
 * listener claims it. Once that error page finishes loading, the history is cleared.
 */
package cn.callalin.android.core.activity.refactorwebview.client;

import android.graphics.Bitmap;
import android.net.Uri;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import cn.callalin.android.core.activity.FormInjectHelper;
import cn.callalin.android.core.activity.refactorwebview.config.TelProtocolHandler;
import cn.callalin.android.core.activity.refactorwebview.webview.JsProtocolHandler;
import cn.callalin.android.core.activity.refactorwebview.webview.WebViewEvents;
import cn.callalin.android.core.activity.refactorwebview.webview.WebViewSession;
import cn.callalin.android.core.utils.LogUtils;
import cn.callalin.android.core.utils.WebViewUtils;
import cn.callalin.android.core.activity.refactorwebview.protocol.util.UrlUtils;

/**
 * Routes tel: and callalin protocol URLs to their handlers, keeps the session URL current and shows
 * a local error page on load failure.
 */
public class CallalinWebViewClient extends WebViewClient {

    private WebViewEvents listener;
    private FormInjectHelper formInjectHelper;
    private JsProtocolHandler protocolHandler;
    private WebViewSession protocolContext;

    /**
     * All three collaborators are mandatory; a null for any of them fails construction with
     * IllegalArgumentException.
     */
    public CallalinWebViewClient(FormInjectHelper formInjectHelper, JsProtocolHandler protocolHandler,
                               WebViewSession protocolContext) {
        if (formInjectHelper == null || protocolHandler == null || protocolContext == null) {
            throw new IllegalArgumentException("formInjectHelper, protocolHandler and protocolContext must not be null");
        }
        this.formInjectHelper = formInjectHelper;
        this.protocolHandler = protocolHandler;
        this.protocolContext = protocolContext;
    }

    /**
     * Exact string comparison, so the same page with a query or fragment appended is not
     * recognised.
     */
    public static boolean isErrorPage(String url) {
        return "file:///android_asset/core/error_page/error.htm".equals(url);
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // Starts as true so tel and protocol URLs are always kept out of the WebView; only the
        // fallback branch can change it.
        boolean consume = true;
        LogUtils.debug("CallalinWebViewClient", "---------shouldOverrideUrlLoading------>" + url);
        if (UrlUtils.isTel(url)) {
            new TelProtocolHandler(Uri.parse(url)).handle(protocolContext);
        } else if (UrlUtils.isMcWebUrl(url)) {
            protocolHandler.handleProtocol(url, protocolContext);
        } else {
            if (listener != null) {
                consume = listener.shouldOverrideUrlLoading(view, url);
            } else {
                consume = super.shouldOverrideUrlLoading(view, url);
            }
        }
        return consume;
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        LogUtils.debug("CallalinWebViewClient", "---------onPageStarted------>" + url);
        // The session URL is updated before the listener runs, so protocol handlers invoked later
        // act on the page now loading.
        protocolContext.setUrl(url);
        if (formInjectHelper != null) {
            formInjectHelper.addUrl(url);
        }
        if (listener != null) {
            listener.onPageStarted(view, url, favicon);
        }
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        LogUtils.debug("CallalinWebViewClient", "---------onPageFinished------>" + url);
        // 如果是错误页面，清除历史记录
        if (isErrorPage(url)) {
            // Clearing history on the error page means back navigation cannot return to the failed
            // URL.
            view.clearHistory();
        }
        // Runs on every finished page, including the local error page.
        WebViewUtils.injectJavaScript(view, url);
        if (listener != null) {
            listener.onPageFinished(view, url);
        }
    }

    @Override
    public void onLoadResource(WebView view, String url) {
        LogUtils.debug("CallalinWebViewClient", "---------onLoadResource------>" + url);
        if (formInjectHelper != null) {
            formInjectHelper.injectForm(url, "");
        }
    }

    /**
     * On platforms that deliver this overload, the base implementation passes main-frame errors to
     * the four-argument overload below, which is where the error page is chosen.
     */
    @Override
    public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
        super.onReceivedError(view, request, error);
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        super.onReceivedError(view, errorCode, description, failingUrl);

        LogUtils.debug("CallalinWebViewClient", "errorCode-->" + errorCode);
        // A listener returning true suppresses the built-in error page; without a listener it is
        // always shown.
        boolean consume = false;
        if (listener != null) {
            consume = listener.onReceivedError(view, errorCode, description, failingUrl);
        }
        if (!consume) {
            loadErrorPage(view);
        }
    }

    private void loadErrorPage(WebView view) {
        // Must stay identical to the path in isErrorPage, or onPageFinished will not recognise the
        // page and clear its history.
        view.loadUrl("file:///android_asset/core/error_page/error.htm");
    }

    public void setListener(WebViewEvents listener) {
        this.listener = listener;
    }
}
