/*
 * Drives one HTML5 page. It builds the start URL, loads it into a CallalinWebView, and reacts to
 * the web view's callbacks: it applies query-parameter switches, tracks page events, routes links
 * and serves image file pickers. Page UI (title, progress, going back, and the close or reload
 * control) is delegated to the PageView. The constructor already starts loading, so the web view
 * and PageView must be usable before it runs. Host code forwards onResume, onPause and onDestroy,
 * and passes chooser results to deliverFileResult or deliverFileResults.
 */
package cn.callalin.android.core.activity.refactorwebview.webview;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.view.View;
import android.webkit.URLUtil;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import cn.callalin.android.core.activity.refactorwebview.HtmlExtra;
import cn.callalin.android.core.activity.refactorwebview.ParamsMode;
import cn.callalin.android.core.activity.refactorwebview.PageView;
import cn.callalin.android.core.activity.refactorwebview.UrlShareParams;
import cn.callalin.android.core.activity.refactorwebview.WebUrlParams;
import cn.callalin.android.core.activity.refactorwebview.helper.DialogFactory;
import cn.callalin.android.core.activity.refactorwebview.client.CallalinWebViewClient;
import cn.callalin.android.core.activity.refactorwebview.protocol.util.UrlUtils;
import cn.callalin.android.core.activity.tracker.Event;
import cn.callalin.android.core.activity.tracker.OverrideTracker;
import cn.callalin.android.core.activity.tracker.TrackEntry;
import cn.callalin.android.core.activity.tracker.TrackReporter;
import cn.callalin.android.core.api.params.ApiUrlBuilder;
import cn.callalin.android.core.config.AppConfig;
import cn.callalin.android.core.download.ApkDownloadManager;
import cn.callalin.android.core.config.RemoteConfig;
import cn.callalin.android.core.protocol.request.ProtocolInfo;
import cn.callalin.android.core.TrackingHelper;
import cn.callalin.android.core.utils.ActivityUtils;
import cn.callalin.android.core.utils.LogUtils;
import cn.callalin.android.core.utils.StatUtils;
import cn.callalin.android.core.utils.StringUtils;
import cn.callalin.android.core.utils.WebViewUtils;

public class WebPageController {

    private CallalinWebView webView;
    private HtmlExtra htmlExtra;
    private PageView html5Controller;

    /**
     * Sticky layer flags set from the mc-web-hardware and mc-web-software query parameters. They
     * keep their value for later URLs that lack those parameters.
     */
    private boolean hardwareAccel;
    private boolean softwareAccel;

    /**
     * Collects page start and finish entries, which are reported once in onDestroy.
     */
    private TrackReporter pageTracker;

    private ProgressDialog progressDialog;
    /**
     * Pending callbacks for the single-file and multi-file chooser APIs; onResume clears both.
     */
    private ValueCallback<Uri> fileCallback;
    private ValueCallback<Uri[]> multiFileCallback;

    /**
     * Time of the first onResume. Zero means the page has not been resumed yet. onDestroy measures
     * the visit from this time.
     */
    private long startTime;

    /**
     * URL last matched by an OverrideTracker rule. reportPageChange and reload set it back to
     * null.
     */
    private String lastUrl;
    /**
     * Start URL plus any appended parameters; loadInitialPage uses it both as the tag and as the
     * URL to load.
     */
    private StringBuilder urlBuilder;
    /**
     * Starts true. Once updateCloseButton sets it to false, it never becomes true again for this
     * controller.
     */
    private boolean closeButtonVisible;

    private UrlShareParams protocolState;

    /**
     * Built start URL, kept so that reload can leave an error page.
     */
    private String initialUrl;

    /**
     * prepareUrl must run before loadInitialPage, because loadInitialPage reads the urlBuilder
     * that prepareUrl creates.
     */
    public WebPageController(CallalinWebView callalinWebView, HtmlExtra htmlExtra, PageView html5Controller) {
        this.protocolState = new UrlShareParams();
        this.pageTracker = new TrackReporter();
        this.closeButtonVisible = true;
        if (callalinWebView == null || htmlExtra == null || html5Controller == null) {
            throw new IllegalArgumentException("callalinWebView, htmlExtra and html5Controller must not be null");
        }
        this.webView = callalinWebView;
        this.htmlExtra = htmlExtra;
        this.html5Controller = html5Controller;
        prepareUrl();
        loadInitialPage();
    }

    /**
     * 处理启动参数
     */
    private void prepareUrl() {
        urlBuilder = new StringBuilder(htmlExtra.getOriginUrl());
        ParamsMode paramsMode = htmlExtra.getParamsMode();
        // Parameters are appended only to network URLs in WHITE_LIST mode that RemoteConfig treats
        // as internal. Every other URL loads unchanged.
        if (URLUtil.isNetworkUrl(htmlExtra.getOriginUrl())) {
            // For network URLs, getParamsMode must not be null, because a switch on a null enum
            // throws NullPointerException.
            switch (paramsMode) {
                case WHITE_LIST:
                    if (RemoteConfig.getInstance().isInternalUrl(htmlExtra.getOriginUrl())) {
                        ApiUrlBuilder.appendParams(urlBuilder, "", null, true, null);
                    }
                    break;
                default:
                    break;
            }
        }
        initialUrl = urlBuilder.toString();
        LogUtils.debug("HTML5Controller", "url after build: " + urlBuilder.toString());
    }

    /**
     * 加载初始页面
     */
    private void loadInitialPage() {
        // The built URL becomes the tag, while injection is keyed to the original URL, before any
        // parameters were appended.
        webView.getProtocolContext().withTag(urlBuilder.toString());
        webView.setLoadUrlForInject(htmlExtra.getOriginUrl());
        if (isHandledUrl(htmlExtra.getOriginUrl())) {
            finishPage();
        } else {
            webView.loadUrl(urlBuilder.toString());
            // Synchronous opens hide the page behind a progress dialog until onPageFinished
            // dismisses it.
            if (!htmlExtra.isOpenAsync()) {
                showProgressDialog();
            }
        }
    }

    private boolean isHandledUrl(String url) {
        // Returns true when the URL is consumed without loading. This covers web URLs carrying the
        // enabled flag, and web URLs that isApkUrl accepts, whose download starts first.
        if (UrlUtils.isWebUrl(url)) {
            if (UrlUtils.isEnabledFlag(url)) {
                return true;
            } else if (UrlUtils.isApkUrl(url)) {
                ApkDownloadManager.getInstance().startDownload(url);
                return true;
            }
        }
        return false;
    }

    /**
     * Runs at each navigation start and applies the same steps, in the same order, as
     * shouldOverrideUrlLoading: injection target, protocolState, layer type, then orientation. It
     * then records the start for tracking.
     */
    public void onPageStarted(WebView webView, String url, Bitmap favicon) {
        applyInjection(url);
        protocolState.parseParams(url);
        applyUrlParams(url);

        applyOrientation(url);
        pageTracker.enqueue(new TrackEntry(url, Event.PAGE_START, System.currentTimeMillis()));
        // Example: page A matches a rule, so it is tracked and lastUrl becomes A. onPageFinished
        // for A sees the same URL and reports nothing. A later finish on a different page B
        // reports the move from A to B.
        if (OverrideTracker.getInstance().matchesAnyRule(url)) {
            OverrideTracker.getInstance().track(htmlExtra.getPageParam(), htmlExtra.getPageExtra(), url, lastUrl);
            lastUrl = url;
        }
    }


    /**
     * Leaves the page by asking PageView to go back. This is used for consumed URLs, a cancelled
     * progress dialog, finish links and back at the root of history.
     */
    private void finishPage() {
        if (html5Controller != null) {
            html5Controller.goBack();
        }
    }

    /**
     * Tracking and the close-button update run first, then PageView receives the URL, then the
     * dialog is dismissed. Its onDismiss callback makes the web view visible again.
     */
    public void onPageFinished(WebView webView, String url) {
        pageTracker.enqueue(new TrackEntry(url, Event.PAGE_FINISHED, System.currentTimeMillis()));
        reportPageChange(url);
        updateCloseButton(url);

        html5Controller.loadUrl(url);

        if (!htmlExtra.isOpenAsync() && progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        // The parameter is cast, so the client must report a CallalinWebView here.
        webView.setNetworkAvailable(((CallalinWebView) webView).isConvulsionsOnline());
    }


    private void reportPageChange(String url) {
        // Reports only a change of URL. Clearing lastUrl afterwards means each rule match is
        // reported at most once.
        if (StringUtils.isNotEmpty(lastUrl) && !lastUrl.equals(url)) {
            OverrideTracker.getInstance().track(htmlExtra.getPageParam(), htmlExtra.getPageExtra(), url, lastUrl);
            lastUrl = null;
        }
    }

    /**
     * When the flag is true and there is back history, PageView.reload is called; otherwise
     * PageView.close is called.
     */
    private void updateCloseButton(String url) {
        if (closeButtonVisible) {
            closeButtonVisible = UrlUtils.isUnlistedHost(url) && htmlExtra.isShowCloseButton();
        }
        if (closeButtonVisible && webView.canGoBack()) {
            html5Controller.reload();
        } else {
            html5Controller.close();
        }
    }

    public boolean shouldOverrideUrlLoading(WebView webView, String url) {
        applyInjection(url);
        protocolState.parseParams(url);
        applyUrlParams(url);
        applyOrientation(url);
        if (UrlUtils.isWebUrl(url) && UrlUtils.isEnabledFlag(url)) {
            if (WebUrlParams.isFinishPage(Uri.parse(url))) {
                finishPage();
            }
        } else if (UrlUtils.isApkUrl(url)) {
            ApkDownloadManager.getInstance().startDownload(url);
        } else if (URLUtil.isNetworkUrl(url) || isFileUrl(url)) {
            return false;
        } else {
            openExternal(url);
        }
        return true;
    }

    private boolean isFileUrl(String url) {
        if (url == null) {
            return false;
        }
        return url.startsWith("file://");
    }

    /**
     * Opens the URL in any activity that handles ACTION_VIEW. FLAG_ACTIVITY_NEW_TASK is needed
     * because the application context, not an activity, starts it. Failures such as
     * ActivityNotFoundException are logged and otherwise ignored.
     */
    private void openExternal(String url) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.addCategory(Intent.CATEGORY_BROWSABLE);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setData(Uri.parse(url));
            Context context = AppConfig.getApplication();
            if (context != null) {
                context.startActivity(intent);
            }
        } catch (Exception e) {
            LogUtils.error("", e);
        }
    }

    public void setTitle(String title) {
        html5Controller.setTitle((CharSequence) title);
    }

    public void onProgressChanged(WebView view, int newProgress) {
        html5Controller.setProgress(newProgress);
    }

    public boolean onReceivedError(WebView webView, int errorCode, String description, String url) {
        return false;
    }

    public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
        if (acceptType != null) {
            if ("image/*".equals(acceptType)) {
                openImageChooser(uploadMsg);
            } else {
                uploadMsg.onReceiveValue(null);
            }
        } else {
            openImageChooser(uploadMsg);
        }
    }

    /**
     * Ignores fileChooserParams and always opens the image picker. Returning true tells WebView
     * that the callback will be answered.
     */
    public boolean onShowFileChooser(
            WebView webView, ValueCallback<Uri[]> filePathCallback,
            WebChromeClient.FileChooserParams fileChooserParams) {
        openImageChooserArray(filePathCallback);
        return true;
    }

    /**
     * Both chooser paths use request code 2014, so a result handler can tell them apart only by
     * which callback is set, for example through hasMultiFileCallback.
     */
    private void openImageChooser(ValueCallback<Uri> filePathCallback) {
        fileCallback = filePathCallback;
        Intent i = new Intent(Intent.ACTION_GET_CONTENT);
        i.addCategory(Intent.CATEGORY_OPENABLE);
        i.setType("image/*");
        html5Controller.startActivityForResult(i, 2014);
    }

    private void openImageChooserArray(ValueCallback<Uri[]> filePathCallback) {
        multiFileCallback = filePathCallback;
        Intent i = new Intent(Intent.ACTION_GET_CONTENT);
        i.addCategory(Intent.CATEGORY_OPENABLE);
        i.setType("image/*");
        html5Controller.startActivityForResult(i, 2014);
    }


    public boolean hasMultiFileCallback() {
        return multiFileCallback != null;
    }

    private void applyUrlParams(String url) {
        Uri uri = Uri.parse(url);
        applyHardwareLayer(uri);
        applySoftwareLayer(uri);
    }

    /**
     * Points injection at the page channel taken from the URL. An empty URL keeps the previous
     * target.
     */
    private void applyInjection(String url) {
        if (StringUtils.isEmpty(url)) {
            return;
        }
        Uri uri = Uri.parse(url);
        webView.setLoadUrlForInject(WebUrlParams.getPageChannel(uri));
    }

    /**
     * Example: mc-web-hardware=true switches to a hardware layer, and later URLs without the
     * parameter keep it. A later mc-web-hardware=false stops further switches but does not undo
     * the current layer. Layers are only set above API level 10.
     */
    private void applyHardwareLayer(Uri uri) {
        String hardware = uri.getQueryParameter("mc-web-hardware");
        if (StringUtils.isNotEmpty(hardware)) {
            hardwareAccel = Boolean.parseBoolean(hardware);
        }
        if (Build.VERSION.SDK_INT > 10 && hardwareAccel) {
            webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        }
    }

    /**
     * Runs after applyHardwareLayer, so when both flags are true the software layer wins.
     */
    private void applySoftwareLayer(Uri uri) {
        String software = uri.getQueryParameter("mc-web-software");
        if (StringUtils.isNotEmpty(software)) {
            softwareAccel = Boolean.parseBoolean(software);
        }
        if (Build.VERSION.SDK_INT > 10 && softwareAccel) {
            webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
    }

    /**
     * Any URL without mc-web-orientation=landscape (case-insensitive) forces portrait, so
     * orientation is decided again on every navigation. Nothing happens if PageView has no host
     * activity.
     */
    private void applyOrientation(String url) {
        Uri uri = Uri.parse(url);
        String orientation = uri.getQueryParameter("mc-web-orientation");
        Activity activity = html5Controller.getHostActivity();
        if (activity == null) {
            return;
        }
        if (StringUtils.isNotEmpty(orientation) && "landscape".equalsIgnoreCase(orientation)) {
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else {
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }


    /**
     * At most one dialog is ever created per controller. Cancelling it closes the page, and
     * dismissing it shows the web view again.
     */
    private void showProgressDialog() {
        if (progressDialog == null) {
            // 隐藏webView
            webView.setVisibility(View.INVISIBLE);
            progressDialog = DialogFactory.createProgressDialog(html5Controller.getHostActivity(), new DialogFactory.ProgressCallback() {

                @Override
                public void onCancel() {
                    finishPage();
                }

                @Override
                public void onDismiss() {
                    webView.setVisibility(View.VISIBLE);
                }
            });
            progressDialog.show();
        }
    }

    public boolean canGoBack() {
        return webView.canGoBack();
    }

    public void goBack() {
        webView.goBack();
    }

    /**
     * At the root of history, a page whose original URL passes WebUrlParams.isCallApp restarts the
     * app instead of just closing.
     */
    public void onBackPressed() {
        if (canGoBack()) {
            goBack();
        } else {
            if (WebUrlParams.isCallApp(Uri.parse(htmlExtra.getOriginUrl()))) {
                ActivityUtils.restartApp(html5Controller.getHostActivity());
            } else {
                finishPage();
            }
        }
    }

    /**
     * Pending chooser callbacks are dropped here. Android calls onActivityResult before onResume,
     * so results must be delivered in that call.
     */
    public void onResume() {
        if (webView != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            webView.onResume();
        }
        if (fileCallback != null) {
            fileCallback = null;
        }
        if (multiFileCallback != null) {
            multiFileCallback = null;
        }
        if (StringUtils.isNotEmpty(htmlExtra.getTitle())) {
            StatUtils.logPageStart(webView.getContext(), htmlExtra.getTitle());
        }
        // Set only on the first resume, so the measured duration covers the whole visit, paused
        // time included.
        if (startTime == 0) {
            startTime = System.currentTimeMillis();
        }
    }

    public void onPause() {
        if (webView != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            webView.onPause();
        }
        if (StringUtils.isNotEmpty(htmlExtra.getTitle())) {
            StatUtils.logPageEnd(webView.getContext(), htmlExtra.getTitle());
        }
    }

    /**
     * Sends the queued page tracking first. It reports duration only when both the statistics id
     * and name are set, then releases the web view.
     */
    public void onDestroy() {
        pageTracker.report();
        if (StringUtils.isNotEmpty(htmlExtra.getStatisticsId()) && StringUtils.isNotEmpty(htmlExtra.getStatisticsName())) {
            reportStatistics(System.currentTimeMillis() - startTime);
        }
        WebViewUtils.releaseWebView(webView);
    }

    /**
     * Sends the raw milliseconds to TrackingHelper.logEventDelayed and logs a second event named
     * after the statistics id plus "-duration". Example: 12,500 ms gives secs = 12.
     */
    private void reportStatistics(long time) {
        int secs = (int) (time / 1000);
        String select = "";
        if (secs < 5) {
            select = htmlExtra.getStatisticsName() + "";
        } else if (secs < 10) {
            select = htmlExtra.getStatisticsName() + "";
        } else if (secs < 30) {
            select = htmlExtra.getStatisticsName() + "";
        } else if (secs < 60) {
            select = htmlExtra.getStatisticsName() + "";
        } else {
            select = htmlExtra.getStatisticsName() + "";
        }
        TrackingHelper.logEventDelayed(htmlExtra.getStatisticsId(), htmlExtra.getStatisticsName(), time);
        TrackingHelper.logEvent(htmlExtra.getStatisticsId() + "-duration", select);
    }

    public void deliverFileResult(Uri uri) {
        if (fileCallback != null) {
            fileCallback.onReceiveValue(uri);
        }
    }

    public void deliverFileResults(Uri[] results) {
        if (multiFileCallback != null) {
            multiFileCallback.onReceiveValue(results);
        }
    }

    public void loadUrl(String url) {
        webView.loadUrl(url);
    }

    public String getCurrentUrl() {
        return webView.getUrl();
    }

    public ProtocolInfo getProtocolContext() {
        return webView.getProtocolContext().getProtocolContext();
    }

    /**
     * An error page is replaced by loading the built start URL instead of reloading the error
     * itself. lastUrl is cleared, so the next finish reports no page change.
     */
    public void reload() {
        if (CallalinWebViewClient.isErrorPage(webView.getUrl())) {
            webView.loadUrl(initialUrl);
        } else {
            webView.reload();
        }
        lastUrl = null;
    }

    public UrlShareParams getProtocolState() {
        return protocolState;
    }

    public void addJsBridge(JsBridge jsBridge) {
        webView.attachJsBridge(jsBridge);
    }
}
