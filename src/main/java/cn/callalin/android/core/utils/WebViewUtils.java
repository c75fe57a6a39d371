package cn.callalin.android.core.utils;

import android.content.Context;
import android.view.ViewGroup;
import android.webkit.WebView;

import cn.callalin.android.core.activity.refactorwebview.HTML5Activity;
import cn.callalin.android.core.activity.refactorwebview.HtmlExtra;

/**
 * 打开内置网页、页面加载后的脚本、释放 WebView
 */
public class WebViewUtils {

    private WebViewUtils() {
    }

    /**
     * 用内置网页打开地址
     */
    public static void openHtml5(Context context, String url) {
        HtmlExtra htmlExtra = new HtmlExtra.Builder()
                .originUrl(url)
                .build();
        HTML5Activity.start(context, htmlExtra);
    }

    /**
     * 页面加载完成后告知页面客户端桥已可用（派发 document 事件 mcWebReady）
     */
    public static void injectJavaScript(WebView view, String url) {
        if (view == null || url == null || url.startsWith("about:")) {
            return;
        }
        view.loadUrl("javascript:(function(){try{var e=document.createEvent('Events');"
                + "e.initEvent('mcWebReady',true,true);document.dispatchEvent(e);}catch(x){}})()");
    }

    /**
     * 从父布局移除并销毁 WebView
     */
    public static void releaseWebView(WebView webView) {
        if (webView == null) {
            return;
        }
        if (webView.getParent() instanceof ViewGroup) {
            ((ViewGroup) webView.getParent()).removeView(webView);
        }
        webView.stopLoading();
        webView.removeAllViews();
        webView.destroy();
    }
}
