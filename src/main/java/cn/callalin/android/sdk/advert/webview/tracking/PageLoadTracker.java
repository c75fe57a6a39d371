/*
 * Classifies web-view navigation callbacks into first load, refresh, click, loaded, error and
 * close events for a Listener. currentUrl holds the page shown or started; loadedUrl holds the
 * page whose finish was last reported and is cleared on each start. How a start is classified
 * depends on both. While no listener is set, nothing is reported, but the state still changes.
 */
package cn.callalin.android.sdk.advert.webview.tracking;

import android.support.annotation.RestrictTo;

/**
 * 页面加载追踪器
 */
@RestrictTo(RestrictTo.Scope.GROUP_ID)
public class PageLoadTracker {

    private String currentUrl;
    private String loadedUrl;
    private Listener listener;

    public void startPage(String url) {
        //首次加载
        if (currentUrl == null) {
            if (listener != null) {
                listener.onFirstLoad(url);
            }
        } else if (currentUrl.equals(url)) {
            //与当前url相同，视为刷新
            if (listener != null) {
                listener.onRefreshCurrentPage(url);
            }
        } else {
            //上一页已加载完成后打开了别的url，视为点击
            if (loadedUrl != null && listener != null) {
                listener.onClickUrl(url);
            }
        }
        currentUrl = url;
        loadedUrl = null;
    }

    public void finishPage(String url) {
        if (!url.equals(loadedUrl)) {
            // 防止页面加载多次回调onPageFinished()
            if (listener != null) {
                listener.onPageLoaded(url);
            }
        }
        loadedUrl = url;
        currentUrl = url;
    }

    public void failPage(int errorCode, String description, String url) {
        // Records the failed URL, so a retry of the same URL is classified as a refresh and not a
        // click.
        currentUrl = url;
        if (listener != null) {
            listener.onPageLoadError(errorCode, description, url);
        }
    }

    public void closeWebView() {
        if (listener != null) {
            listener.onCloseWebView(currentUrl);
        }
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public interface Listener {
        void onPageLoadError(int errorCode, String description, String url);

        void onFirstLoad(String url);

        void onPageLoaded(String url);

        void onClickUrl(String url);

        void onCloseWebView(String url);

        void onRefreshCurrentPage(String url);
    }

}
