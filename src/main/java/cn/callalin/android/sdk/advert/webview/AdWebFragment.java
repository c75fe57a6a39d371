/*
 * Shows an ad page in the inherited HTML web view and reports its page events. WebView callbacks
 * for start, finish and error, plus onDestroy, feed a PageLoadTracker, which classifies them and
 * calls the listener set in onViewCreated; each listener method logs the event and forwards it to
 * a StatReporter. The reporter is built in onCreate from the AdWebParams read from saved state or
 * arguments, so onCreate must run before any tracker callback fires. onSaveInstanceState writes
 * the params back, so a recreated fragment reports with the same ids.
 */
package cn.callalin.android.sdk.advert.webview;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.CallSuper;
import android.support.annotation.RestrictTo;
import android.view.View;
import android.webkit.WebView;

import cn.callalin.android.core.activity.refactorwebview.HtmlWebViewFragment;
import cn.callalin.android.sdk.advert.util.AdLogger;
import cn.callalin.android.sdk.advert.webview.tracking.PageLoadTracker;

@RestrictTo(RestrictTo.Scope.GROUP_ID)
public class AdWebFragment extends HtmlWebViewFragment {

    private AdWebParams params;
    private StatReporter presenter;
    private PageLoadTracker tracker = new PageLoadTracker();

    /**
     * Stores the HTML extra under the core key and the whole params under the key initParams reads
     * back; null params give an empty bundle.
     */
    public static Bundle buildArguments(AdWebParams adWebParams) {
        Bundle args = new Bundle();
        if (adWebParams != null) {
            args.putSerializable("__core__extra_html__", adWebParams.getHtmlExtra());
            args.putSerializable("__extra_web_params__", adWebParams);
        }
        return args;
    }

    @Override
    public void onViewCreated(View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Until this listener is set, tracker calls report nothing, though the tracker still
        // updates its URLs.
        tracker.setListener(new PageLoadTracker.Listener() {
            @Override
            public void onFirstLoad(String url) {
                AdLogger.d("--webview--:onFirstLoad");
                presenter.reportFirstClick(url);
            }

            @Override
            public void onPageLoaded(String url) {
                AdLogger.d("--webview--:onPageLoaded");
                presenter.reportLoadSuccess(url);
            }

            @Override
            public void onClickUrl(String url) {
                AdLogger.d("--webview--:onClickUrl");
                presenter.reportClick(url);
            }

            @Override
            public void onPageLoadError(int errorCode, String description, String url) {
                AdLogger.d("--webview--:onPageLoadError code:" + errorCode + ",des:" + description);
                presenter.reportFail(errorCode, description, url);
            }

            @Override
            public void onCloseWebView(String url) {
                AdLogger.d("--webview--:onCloseWebView");
                presenter.reportClose(url);
            }

            @Override
            public void onRefreshCurrentPage(String url) {
                AdLogger.d("--webview--:onRefreshCurrentPage");
                presenter.reportRefresh(url);
            }
        });

    }

    @Override
    @CallSuper
    public void onPageStarted(WebView webView, String url, Bitmap bitmap) {
        super.onPageStarted(webView, url, bitmap);
        tracker.startPage(url);
    }


    @Override
    public void onPageFinished(WebView webView, String url) {
        super.onPageFinished(webView, url);
        tracker.finishPage(url);
    }

    @Override
    public boolean onReceivedError(WebView webView, int errorCode, String description, String url) {
        // The tracker is told first, so the failure is reported whatever the base class returns.
        tracker.failPage(errorCode, description, url);
        return super.onReceivedError(webView, errorCode, description, url);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initParams(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Reports a close with the last URL the tracker saw, each time the fragment is destroyed.
        tracker.closeWebView();
    }

    private void initParams(Bundle savedInstanceState) {
        // Saved state takes precedence over arguments, so a restored fragment uses the params it
        // saved in onSaveInstanceState.
        if (savedInstanceState != null) {
            params = (AdWebParams) savedInstanceState.getSerializable("__extra_web_params__");
        } else {
            if (getArguments() != null) {
                params = (AdWebParams) getArguments().getSerializable("__extra_web_params__");
            }
        }
        // With no params, an empty AdWebParams keeps the presenter non-null so later callbacks can
        // still run, and the page is left.
        if (params == null) {
            params = new AdWebParams();
            goBack();
        }
        // Without an AdOption the reporter gets a null host.
        presenter = new StatReporter(params, params.getAdOption() == null ? null : params.getAdOption().getInterfaceDomain());
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable("__extra_web_params__", params);
    }

}
