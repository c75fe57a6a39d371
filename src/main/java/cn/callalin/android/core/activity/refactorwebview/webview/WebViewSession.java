/*
 * Per-web-view context object holding a random identifier, the owning CallalinWebView, a tag, the
 * current URL and referrer, and a ProtocolInfo. JsProtocolHandler sends results back to the
 * referrer, and it skips bridge calls entirely while the referrer is empty.
 */
package cn.callalin.android.core.activity.refactorwebview.webview;

import cn.callalin.android.core.protocol.request.ProtocolInfo;

import java.util.UUID;

public class WebViewSession {
    private CallalinWebView webView;
    private String uuid;
    private String tag;
    private String url;
    private String referrer;
    private ProtocolInfo protocolContext;
    private String callbackData;

    public WebViewSession(CallalinWebView webView) {
        // Yields 32 lowercase hex characters: a random UUID with its four hyphens removed.
        uuid = UUID.randomUUID().toString().replaceAll("-", "");
        this.webView = webView;
        setProtocolContext(new ProtocolInfo());
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setReferrer(String referrer) {
        this.referrer = referrer;
    }

    public void setProtocolContext(ProtocolInfo protocolContext) {
        this.protocolContext = protocolContext;
    }

    public String getReferrer() {
        return referrer;
    }


    public String getUuid() {
        return uuid;
    }

    public ProtocolInfo getProtocolContext() {
        return protocolContext;
    }

    public String getCallbackData() {
        return callbackData;
    }

    public CallalinWebView getWebView() {
        return webView;
    }

    public String getTag() {
        return tag;
    }

    /**
     * Returns this, so setting the tag can be chained with other calls.
     */
    public WebViewSession withTag(String tag) {
        this.tag = tag;
        return this;
    }

    public String getUrl() {
        return url;
    }
}
