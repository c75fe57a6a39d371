/*
 * Callback contract with the WebView client and chrome hooks a page controller needs, plus
 * onUrlUpdated. A true result from shouldOverrideUrlLoading or onShowFileChooser means the call
 * was handled.
 */
package cn.callalin.android.core.activity.refactorwebview.webview;

import android.graphics.Bitmap;
import android.net.Uri;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

public interface WebViewEvents {
    void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture);

    void onProgressChanged(WebView view, int newProgress);

    void onPageFinished(WebView view, String url);

    void onPageStarted(WebView view, String url, Bitmap favicon);

    boolean onReceivedError(WebView webView, int errorCode, String description, String failingUrl);

    boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, WebChromeClient.FileChooserParams fileChooserParams);

    boolean shouldOverrideUrlLoading(WebView view, String url);

    void onUrlUpdated(String url);
}
