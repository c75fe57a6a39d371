/*
 * Sets up the app's web view. It configures settings, turns file access off, exposes JavaScript
 * interfaces, installs the view and chrome clients, and wires a JsProtocolHandler to one shared
 * WebViewSession. Page scripts call getCallalinWebViewData in one of two ways. With a callback, it
 * runs a protocol URL on a three-thread pool under a lock on the session; without one, it resolves
 * a handler and returns that handler's result at once. Pending callbacks are read through a second
 * interface. During init a default-space JsBridge is created, registered with the protocol
 * handler, and filled with built-in handlers and BridgeRegistry functions.
 */
package cn.callalin.android.core.activity.refactorwebview.webview;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.webkit.DownloadListener;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;

import cn.callalin.android.core.activity.FormInjectHelper;
import cn.callalin.android.core.activity.refactorwebview.client.CallalinWebChromeClient;
import cn.callalin.android.core.activity.refactorwebview.client.CallalinWebViewClient;
import cn.callalin.android.core.activity.refactorwebview.config.BaseProtocolHandler;
import cn.callalin.android.core.activity.refactorwebview.jsapi.HttpBridgeHandler;
import cn.callalin.android.core.activity.refactorwebview.jsapi.MediaBridgeHandler;
import cn.callalin.android.core.activity.refactorwebview.jsapi.ShareBridgeHandler;
import cn.callalin.android.core.activity.refactorwebview.jsapi.SystemJsHandler;
import cn.callalin.android.core.activity.refactorwebview.jsapi.WebJsHandler;
import cn.callalin.android.core.config.AppConfig;
import cn.callalin.android.core.utils.ListUtils;
import cn.callalin.android.core.utils.LogUtils;
import cn.callalin.android.core.utils.MiscUtils;
import cn.callalin.android.core.utils.StringUtils;
import cn.callalin.android.core.utils.ToastUtils;

import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class CallalinWebView extends BaseWebView implements CallbackListener {
    /**
     * Runs the asynchronous protocol requests from DataJsInterface; it is shut down in destroy.
     */
    private ExecutorService executor;
    private JsProtocolHandler protocolHandler;
    private WebViewSession protocolContext;
    private CallalinWebViewClient webViewClient;
    private CallalinWebChromeClient chromeClient;
    /**
     * Starts false and flips each time a toggleNetwork task runs.
     */
    private boolean convulsionsOnline;
    private ErrorPageListener errorPageListener;
    /**
     * Created during field initialization, before any constructor body calls init, so
     * addJsInterfaces can expose it and the view client can receive it.
     */
    private FormInjectHelper formInjectHelper = new FormInjectHelper();

    public CallalinWebView(Context context) {
        super(context);
        init();
    }

    public CallalinWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CallalinWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public CallalinWebView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    /**
     * Order matters here. addJsInterfaces turns file access on through configureSettings, and
     * configureSecurity then turns it off again. protocolHandler must exist before
     * registerHandlers, because creating the JsBridge calls attachJsBridge, which registers the
     * bridge with it.
     */
    private void init() {
        executor = Executors.newFixedThreadPool(3);
        addJsInterfaces();
        configureSecurity();

        protocolHandler = new JsProtocolHandler();
        protocolHandler.setListener(this);
        protocolContext = new WebViewSession(this);
        formInjectHelper.loadConfigs();

        webViewClient = new CallalinWebViewClient(formInjectHelper,
                protocolHandler, protocolContext);
        chromeClient = new CallalinWebChromeClient();
        setWebViewClient(webViewClient);
        setWebChromeClient(chromeClient);

        // Touch slop is the platform distance below which a movement still counts as a tap.
        final int touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
        setOnTouchListener(new OnTouchListener() {
            float startX;
            float startY;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Outside the error page, touches go to normal handling; on it, this listener
                // returns true and so consumes every touch.
                if (!CallalinWebViewClient.isErrorPage(getUrl())) {
                    return false;
                }

                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        startX = event.getX();
                        startY = event.getY();
                        break;

                    case MotionEvent.ACTION_UP:
                        // With a slop of 8, a down at (100,100) and an up at (105,103) differ by 5
                        // and 3, both under 8, so this counts as a tap; an up at (112,100) does
                        // not.
                        float endX = event.getX();
                        float endY = event.getY();

                        // A tap on the error page reloads it unless a listener handles the click
                        if (Math.abs(endX - startX) < touchSlop && Math.abs(endY - startY) < touchSlop) {
                            if (errorPageListener == null) {
                                loadUrl(protocolContext.getTag());
                            } else {
                                errorPageListener.onErrorPageClick();
                            }
                        }
                }

                return true;
            }
        });

        registerHandlers();
    }

    private void registerHandlers() {
        // Passing this web view makes the JsBridge constructor attach itself here, which registers
        // the bridge with protocolHandler.
        JsBridge jsBridge = new JsBridge("core.bridge.vendor.example", this);

        // Each handler receives the web view and the bridge; the instances are not kept in fields
        // here.
        new WebJsHandler(this, jsBridge);
        new ShareBridgeHandler(this, jsBridge);
        new SystemJsHandler(this, jsBridge);
        new HttpBridgeHandler(this, jsBridge);
        new MediaBridgeHandler(this, jsBridge);

        registerJsBridgeFunctions(jsBridge);
    }

    private void registerJsBridgeFunctions(JsBridge jsBridge) {
        // This bridge uses the default space, so registry names are stored without a leading
        // slash.
        Map<String, JsBridge.JsFunction> handlers = BridgeRegistry.getInstance().getHandlers();
        if (ListUtils.isNotEmpty(handlers)) {
            for (Map.Entry<String, JsBridge.JsFunction> entry : handlers.entrySet()) {
                jsBridge.registerFunction(entry.getKey(), entry.getValue());
            }
        }
    }

    private void configureSecurity() {
        // Removes any objects the platform may have registered under these names.
        removeJavascriptInterface("searchBoxJavaBridge_");
        removeJavascriptInterface("accessibility");
        removeJavascriptInterface("accessibilityTraversal");

        // This runs after configureSettings, so the false value set here is the one left in force.
        getSettings().setAllowFileAccess(false);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            getSettings().setAllowFileAccessFromFileURLs(false);
            getSettings().setAllowUniversalAccessFromFileURLs(false);
        }
    }

    private void addJsInterfaces() {
        configureSettings();
        addJavascriptInterface(this, "callalin");
        addJavascriptInterface(this, "mcwebcore");
        addJavascriptInterface(formInjectHelper, "callalinInject");
        addJavascriptInterface(new DataJsInterface(), "mcAndroidWebview1");
        addJavascriptInterface(new CallbackJsInterface(), "mcAndroidWebview2");
    }

    private void toggleNetwork() {
        // The flip and the setNetworkAvailable call run inside the posted Runnable, not on the
        // caller's thread; if setNetworkAvailable fails, the error is only logged.
        ToastUtils.post(new Runnable() {
            @Override
            public void run() {
                convulsionsOnline = !convulsionsOnline;
                LogUtils.debug("CallalinWebView", "convulsions online is " + convulsionsOnline);
                try {
                    setNetworkAvailable(convulsionsOnline);
                } catch (Exception e) {
                    LogUtils.error("exception", e);
                }
            }
        });
    }

    public boolean isConvulsionsOnline() {
        return convulsionsOnline;
    }

    // Flips the network state twice, so it ends where it started
    @Override
    public void onCallbackAdded() {
        // With the flag at false, the two posts set it to true and then back to false, so
        // setNetworkAvailable sees true followed by false.
        toggleNetwork();
        toggleNetwork();
    }

    @Override
    public void destroy() {
        try {
            // shutdown stops new tasks but lets queued protocol tasks run; any exception during
            // teardown is swallowed.
            executor.shutdown();
            removeAllViews();
            super.destroy();
        } catch (Exception e) {
        }
    }

    public void setWebViewController(WebViewEvents controller) {
        // Both clients report to the same controller. Every constructor runs init, so the clients
        // exist by the time this is called.
        webViewClient.setListener(controller);
        chromeClient.setListener(controller);
    }

    public void setLoadUrlForInject(String url) {
        if (!StringUtils.isEmpty(url)) {
            // Null or empty urls are ignored, and the previous website stays in place.
            formInjectHelper.setWebsite(url);
        }
    }

    public JsProtocolHandler getProtocolHandler() {
        return protocolHandler;
    }

    public WebViewSession getProtocolContext() {
        return protocolContext;
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void configureSettings() {
        getSettings().setJavaScriptEnabled(true);
        getSettings().setAppCacheEnabled(true);
        getSettings().setDatabaseEnabled(true);
        getSettings().setGeolocationEnabled(true);
        // getDir creates the private directory if it is missing, adding the platform's "app_"
        // prefix to its name.
        getSettings().setAppCachePath(AppConfig.getApplication().getDir("cache", Context.MODE_PRIVATE).getPath());
        getSettings().setSupportZoom(true);
        getSettings().setBuiltInZoomControls(true);
        getSettings().setUseWideViewPort(true);
        getSettings().setLoadWithOverviewMode(true);
        // configureSecurity overrides this later, because init calls it after this method.
        getSettings().setAllowFileAccess(true);
        // Fixed at 100 so the system font scale does not resize page text.
        getSettings().setTextZoom(100);

        // Appends " CallaLin" to the platform user agent, so every request from this view carries
        // it.
        String userAgent = getSettings().getUserAgentString() + " CallaLin";
        getSettings().setUserAgentString(userAgent);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            getSettings().setDisplayZoomControls(false);
        }

        try {
            getSettings().setDomStorageEnabled(true);
        } catch (Exception e) {
            LogUtils.error("默认替换", e);
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Pages loaded over https cannot load http subresources.
            getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            getSettings().setMediaPlaybackRequiresUserGesture(false);
        }

        setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                // The web view does not handle downloads itself; the URL is passed to
                // MiscUtils.openUrl.
                MiscUtils.openUrl(getContext(), url);
            }
        });
    }

    public void setOnErrorPageClickListener(ErrorPageListener listener) {
        errorPageListener = listener;
    }

    public void attachJsBridge(JsBridge jsBridge) {
        // A bridge that is not yet attached calls back into this method through attachWebView. By
        // then its webView is set, so the recursion stops after one level.
        if (!jsBridge.isAttached()) {
            jsBridge.attachWebView(this);
        }

        protocolHandler.registerBridge(jsBridge);
    }

    class DataJsInterface {
        @JavascriptInterface
        public String getCallalinWebViewData(final String url, final String callback) {
            LogUtils.debug("CallalinWebView", "url : " + url + "--callback :" + callback);

            // An empty url or callback returns "" at once, and nothing is scheduled.
            if (StringUtils.isEmpty(url) || StringUtils.isEmpty(callback)) {
                return "";
            }

            final Uri uri = Uri.parse(url);
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    // The lock keeps setReferrer and handleProtocol together. With up to three
                    // pool threads, this stops one request's callback from replacing another's
                    // referrer while it is being handled.
                    synchronized (protocolContext) {
                        protocolContext.setReferrer(callback);
                        protocolHandler.handleProtocol(url, protocolContext);
                    }
                }
            });

            // The uuid is returned only when the parsed host is exactly "http"; any other URL gets
            // "".
            if ("http".equals(uri.getHost())) {
                return protocolContext.getUuid();
            } else {
                return "";
            }
        }

        @JavascriptInterface
        public String getCallalinWebViewData(String url) {
            LogUtils.debug("CallalinWebView", "url : " + url);
            if (StringUtils.isEmpty(url)) {
                return "";
            }

            BaseProtocolHandler handler = protocolHandler.parseProtocol(url);
            if (handler == null)
                return "";

            return handler.handle(protocolContext);
        }
    }

    class CallbackJsInterface {
        @JavascriptInterface
        public String getCallalinWebViewCallbackData() {
            LogUtils.debug("CallalinWebView", "in getCallalinWebViewCallbackData");
            // Returns whatever protocolHandler.peekPendingCallback gives, unchanged.
            return protocolHandler.peekPendingCallback();
        }
    }

    /**
     * Set through setOnErrorPageClickListener; when present, it replaces the default reload on
     * error-page taps.
     */
    public interface ErrorPageListener {
        void onErrorPageClick();
    }
}
