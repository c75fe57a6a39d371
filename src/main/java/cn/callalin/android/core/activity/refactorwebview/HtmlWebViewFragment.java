/*
 * Hosts a web page inside a fragment: it builds the title bar and a fresh web view from the
 * HtmlExtra given to newInstance, then hands page events and lifecycle calls to a
 * WebPageController. The web view reports its client callbacks back to this fragment. The fragment
 * forwards them to the controller only while pageReady is set, which is between initWebView and
 * onDestroyView. The controller calls back through the PageView methods to update the title bar,
 * and local broadcasts can reopen the share menu or change the title, title bar visibility and
 * orientation. Image, video and file picks started for the page come back through
 * onActivityResult, keyed by request code, to the callback stored for that pick.
 */
package cn.callalin.android.core.activity.refactorwebview;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.CallSuper;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.LinearLayout;

import cn.callalin.android.album.library.activity.SelectImageActivity;
import cn.callalin.android.core.activity.refactorwebview.model.TitleBarModel;
import cn.callalin.android.core.activity.refactorwebview.presenter.TitleBarPresenter;
import cn.callalin.android.core.activity.refactorwebview.protocol.NativeProtocolHelper;
import cn.callalin.android.core.activity.refactorwebview.view.TitleBarView;
import cn.callalin.android.core.activity.refactorwebview.webview.JsBridge;
import cn.callalin.android.core.activity.refactorwebview.webview.CallalinWebView;
import cn.callalin.android.core.activity.refactorwebview.webview.WebPageController;
import cn.callalin.android.core.activity.refactorwebview.webview.WebViewEvents;
import cn.callalin.android.core.activity.share.ShareDialog;
import cn.callalin.android.core.protocol.request.ProtocolInfo;
import cn.callalin.android.core.utils.FileUtils;
import cn.callalin.android.core.utils.ListUtils;
import cn.callalin.android.core.utils.LogUtils;
import cn.callalin.android.core.utils.StringUtils;
import cn.callalin.android.core.utils.ToastUtils;
import cn.callalin.android.framework.core.R;
import cn.callalin.android.ui.framework.fragment.BaseFragment;

import java.util.ArrayList;
import java.util.List;

public class HtmlWebViewFragment extends BaseFragment implements PageView, WebViewEvents {

    /**
     * Page settings, set from the arguments in readArguments and replaced from saved state in
     * onViewStateRestored.
     */
    private HtmlExtra htmlExtra;
    private TitleBarPresenter titleBarController;
    private CallalinWebView webView;

    private WebPageController webViewHelper;

    /**
     * True only between initWebView and onDestroyView; every web view callback below checks it
     * before reaching the controller.
     */
    private boolean pageReady;
    /**
     * When non-empty, each bridge is attached to every controller that initWebView builds.
     */
    private List<JsBridge> webViewHandlers;

    private WebActionReceiver menuReceiver;
    /**
     * Set by pickImages and pickVideo and answered in onActivityResult for request codes 2015 and
     * 2016.
     */
    private NativeProtocolHelper.ListCallback listCallback;
    private NativeProtocolHelper.StringBooleanCallback stringBooleanCallback;

    /**
     * Throws IllegalArgumentException when htmlExtra is null or its origin URL is empty, so a
     * fragment made here carries a URL under the key that readArguments reads.
     */
    public static HtmlWebViewFragment newInstance(HtmlExtra htmlExtra) {
        if (htmlExtra == null || StringUtils.isEmpty(htmlExtra.getOriginUrl())) {
            throw new IllegalArgumentException("htmlExtra and htmlExtra's originUrl must be not null.");
        }
        HtmlWebViewFragment htmlWebViewFragment = new HtmlWebViewFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("__core__extra_html__", htmlExtra);
        htmlWebViewFragment.setArguments(bundle);
        return htmlWebViewFragment;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved under a key separate from the arguments; onViewStateRestored reads it back.
        outState.putSerializable("save_html_extra", htmlExtra);
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        if (savedInstanceState != null) {
            htmlExtra = (HtmlExtra) savedInstanceState.getSerializable("save_html_extra");
        }
    }

    @Override
    protected void initViews(View view, Bundle savedInstanceState) {
        // Order matters: htmlExtra must be read before the title bar, orientation and web view use
        // it, and the title bar must exist before applyOrientation changes its visibility.
        readArguments();
        registerMenuReceiver();
        initTitleBar();
        applyOrientation(htmlExtra.getOrientation());
        initWebView();
    }

    @Override
    public void onDestroyView() {
        // Clearing the flag makes callbacks that arrive after the view is gone stop short of the
        // controller.
        pageReady = false;
        super.onDestroyView();
    }

    @Override
    public void onResume() {
        webViewHelper.onResume();
        super.onResume();
    }

    @Override
    public void onPause() {
        webViewHelper.onPause();
        super.onPause();
    }

    private void registerMenuReceiver() {
        // Drops any receiver left from an earlier view, so repeated initViews calls leave a single
        // registration.
        if (menuReceiver != null) {
            LocalBroadcastManager.getInstance(getContext())
                    .unregisterReceiver(menuReceiver);
        }
        menuReceiver = new WebActionReceiver();
        IntentFilter filter = new IntentFilter("cn.callalin.android.web.SHOW_MENU_DIALOG");
        filter.addAction("cn.callalin.android.web.WEB_SETTING");
        LocalBroadcastManager.getInstance(getContext())
                .registerReceiver(menuReceiver, filter);
    }

    private void initWebView() {
        LinearLayout webViewContainer = (LinearLayout) contentView.findViewById(R.id.web_view_container);

        // A web view left from an earlier view is destroyed before a new one replaces it.
        if (webView != null) {
            webView.destroy();
        }
        webView = new CallalinWebView(getContext());
        pageReady = true;
        webViewContainer.addView(webView, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT
        ));
        webView.setWebViewController(this);
        // The controller is rebuilt around the new web view, so lifecycle calls and callbacks
        // reach the current one.
        webViewHelper = new WebPageController(webView, htmlExtra, this);

        initLongPressListener();

        if (ListUtils.isNotEmpty(webViewHandlers)) {
            for (JsBridge handler : webViewHandlers) {
                webViewHelper.addJsBridge(handler);
            }
        }
    }

    private void initLongPressListener() {
        if (htmlExtra.isSupportLongPressed()) {
            webView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    // Consumes the long press only for image hits; other hit types return false
                    // and the web view handles them normally.
                    boolean ret = false;
                    WebView webView = (WebView) view;
                    WebView.HitTestResult result = webView.getHitTestResult();
                    if (null != result) {
                        int type = result.getType();
                        switch (type) {
                            case WebView.HitTestResult.IMAGE_TYPE:
                            case 8:
                                // Reports the hit URL to this fragment's hook and, when the host
                                // is HTML5Activity, to the activity as well.
                                onLongPressed(result.getExtra());
                                Activity activity = getActivity();
                                if (activity instanceof HTML5Activity) {
                                    ((HTML5Activity) activity).onLongPressed(result.getExtra());
                                }
                                ret = true;
                                break;
                        }
                    }
                    return ret;
                }
            });
        }
    }

    private void readArguments() {
        Bundle bundle = getArguments();
        // With no arguments bundle, htmlExtra keeps its current value; a missing extra or an empty
        // origin URL finishes the host activity through goBack.
        if (bundle != null) {
            htmlExtra = (HtmlExtra) bundle.getSerializable("__core__extra_html__");
            if (htmlExtra == null) {
                goBack();
            } else if (StringUtils.isEmptyOrNull(htmlExtra.getOriginUrl())) {
                goBack();
            } else {
                LogUtils.debug("HTML5Fragment", "originUrl-->" + htmlExtra.getOriginUrl());
            }
        }
    }

    private void initTitleBar() {
        TitleBarView titleBarView = (TitleBarView) contentView.findViewById(R.id.title_bar_view);
        titleBarController = new TitleBarPresenter(titleBarView);
        // A hidden title bar gets no model or listeners, so its buttons and URL field stay
        // unwired.
        if (!htmlExtra.isShowTitleBar()) {
            titleBarController.setVisible(false);
        } else {
            TitleBarModel model = new TitleBarModel(true);
            model.setHideRightButton(htmlExtra.isHideOptionButton());
            model.setShowProgressBar(htmlExtra.isShowProgressBar());
            model.setTitle(htmlExtra.getTitle());
            model.setUrlEditable(htmlExtra.isUrlEditable());
            model.setUrl(htmlExtra.getOriginUrl());
            model.setShowBackButton(htmlExtra.isShowBackButton());
            titleBarController.bindModel(model);
            titleBarController.setTitleBarListener(new TitleBarPresenter.TitleBarListener() {
                @Override
                public void onBackClick() {
                    // Back navigates inside the page through the controller, while close finishes
                    // the whole activity.
                    webViewHelper.onBackPressed();
                }

                @Override
                public void onCloseClick() {
                    goBack();
                }

                @Override
                public void onOptionClick() {
                    showShareDialog();
                }
            });
            titleBarController.setUrlSubmitListener(new TitleBarPresenter.UrlSubmitListener() {
                @Override
                public void onUrlSubmit(String url) {
                    webViewHelper.loadUrl(url);
                }
            });
        }
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.core__fragment_html_web_view;
    }

    @Override
    public void goBack() {
        Activity activity = getActivity();
        if (activity != null) {
            activity.finish();
        }
    }

    @Override
    public void loadUrl(String url) {
        // Only updates the URL shown in the title bar; nothing is loaded here.
        titleBarController.showUrl(url);
    }

    @Override
    public void setTitle(CharSequence title) {
        titleBarController.setTitle(title);
    }

    @Override
    public void setProgress(int newProgress) {
        titleBarController.updateProgress(newProgress);
    }

    /**
     * Reload shows the title bar's close button and close hides it; neither touches the web view
     * here.
     */
    @Override
    public void reload() {
        titleBarController.showCloseButton();
    }

    @Override
    public void close() {
        titleBarController.hideCloseButton();
    }

    @Override
    public void runScript(String script) {
        // The script string is treated as an orientation value, so only landscape, portrait or
        // auto have any effect.
        applyOrientation(script);
    }

    @Override
    public Activity getHostActivity() {
        return getActivity();
    }

    @Override
    public void onDestroy() {
        // Tears down in order: stop receiving broadcasts, release the controller, then clear the
        // callback held by NativeProtocolHelper.
        LocalBroadcastManager.getInstance(getContext())
                .unregisterReceiver(menuReceiver);
        webViewHelper.onDestroy();
        NativeProtocolHelper.clearCallback();
        super.onDestroy();
    }

    @Override
    public String getStatName() {
        // An empty title gives the default statistics name; otherwise the title is prefixed.
        return StringUtils.isEmpty(htmlExtra.getTitle()) ? "默认HTMLWebView2" : "页面-" + htmlExtra.getTitle();
    }

    private class WebActionReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("cn.callalin.android.web.SHOW_MENU_DIALOG".equals(action)) {
                showShareDialog();
            } else if ("cn.callalin.android.web.WEB_SETTING".equals(action)) {
                // A WEB_SETTING broadcast carries an HtmlExtra under the same key as the fragment
                // arguments; without one, the broadcast is ignored.
                HtmlExtra extra = (HtmlExtra) intent.getSerializableExtra("__core__extra_html__");
                if (extra != null) {
                    titleBarController.setTitle(extra.getTitle());
                    titleBarController.setVisible(extra.isShowTitleBar());
                    applyOrientation(extra.getOrientation());
                }
            }
        }
    }

    private void showShareDialog() {
        // The protocol info may be null, and then all three values start as null.
        ProtocolInfo protocolContext = webViewHelper.getProtocolContext();
        String finalUrl = null;
        String finalTag = null;
        String finalTitle = null;
        if (protocolContext != null) {
            finalUrl = protocolContext.getUrl();
            finalTag = protocolContext.getTag();
            finalTitle = protocolContext.getTitle();
        }
        // Fallbacks come from the page's current URL: placeChannel from the query and shareData
        // from the fragment. Example: with no protocol info and a page at
        // x?placeChannel=abc#shareData=d, the channel becomes abc and the description becomes d.
        String placeUrl = WebUrlParams.getPlaceChannel(webView.getUrl());
        String placeTag = WebUrlParams.getShareData(webView.getUrl());

        // 协议带的参数优先，缺失时使用页面地址里的参数
        finalUrl = StringUtils.isNotEmpty(finalUrl) ? finalUrl : placeUrl;
        finalTag = StringUtils.isNotEmpty(finalTag) ? finalTag : placeTag;

        // The dialog shares the controller's share key and type, and a protocol title equal to
        // image switches it to image sharing.
        ShareDialog.Builder builder = new ShareDialog.Builder(getActivity());
        builder
                .setTitle(getActivity().getPackageName())
                .setActions(htmlExtra.getMenuOptions().getOptions())
                .setUrl(webViewHelper.getProtocolState().getShareKey())
                .setShareType(webViewHelper.getProtocolState().getShareType())
                .setChannels(finalUrl)
                .setImageShare("image".equals(finalTitle))
                .setDescription(finalTag)
                .setListener(new ShareDialog.ShareActionListener() {
                    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
                    @Override
                    public void onCopy() {
                        ClipboardManager cmb = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
                        // Copies the controller's current URL, not the web view's.
                        ClipData clip = ClipData.newPlainText("url", webViewHelper.getCurrentUrl());
                        cmb.setPrimaryClip(clip);
                        ToastUtils.showToast("复制成功！");
                    }

                    @Override
                    public void onRefresh() {
                        webViewHelper.reload();
                    }
                });
        builder
                .build()
                .show();
    }

    private void applyOrientation(String orientation) {
        // Empty or unknown values change nothing; landscape hides the title bar, portrait shows
        // it, and auto follows the sensor without touching the title bar.
        if (!StringUtils.isEmpty(orientation)) {
            if ("landscape".equals(orientation)) {
                getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                titleBarController.setVisible(false);
            } else if ("portrait".equals(orientation)) {
                getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                titleBarController.setVisible(true);
            } else if ("auto".equals(orientation)) {
                getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
            }
        }
    }

    /**
     * Stores the callback for onActivityResult and starts SelectImageActivity with count as
     * image_select_count under request code 2015.
     */
    public void pickImages(NativeProtocolHelper.ListCallback callback, int count) {
        listCallback = callback;
        Intent intent = new Intent(getActivity(), SelectImageActivity.class);
        intent.putExtra("image_select_count", count);
        startActivityForResult(intent, 2015);
    }

    /**
     * Hook for subclasses; by default it only logs the URL.
     */
    protected void onLongPressed(String url) {
        LogUtils.debug("HTML5Fragment", "long pressed, the hint url is " + url);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // An undefined orientation is treated like landscape and hides the title bar.
        if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            titleBarController.setVisible(true);
        } else if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE
                || newConfig.orientation == Configuration.ORIENTATION_UNDEFINED) {
            titleBarController.setVisible(false);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A result counts as a success only with RESULT_OK and non-null data; on failure each
        // waiting callback still gets a null answer, so the pending request is answered either
        // way.
        boolean success = resultCode == Activity.RESULT_OK && data != null;
        if (!success) {
            // Request 2014 goes to the controller's file delivery, through the multi-file path
            // when the controller holds that callback.
            if (requestCode == 2014) {
                if (webViewHelper.hasMultiFileCallback()) {
                    handleChooserResult(null);
                } else {
                    webViewHelper.deliverFileResult(null);
                }
            } else if (requestCode == 2015) {
                if (listCallback != null) {
                    listCallback.onListResult(null);
                }
            } else if (requestCode == 2016) {
                if (stringBooleanCallback != null) {
                    // For video, the flag is true with a null path on failure and false with the
                    // resolved path on success.
                    stringBooleanCallback.onEvent(null, true);
                }
            }
        } else {
            if (requestCode == 2014) {
                if (webViewHelper.hasMultiFileCallback()) {
                    handleChooserResult(data);
                } else {
                    webViewHelper.deliverFileResult(data.getData());
                }
            } else if (requestCode == 2015) {
                if (listCallback != null) {
                    // Prefers the image_selected list; otherwise it turns the single data URI into
                    // a path, and it sends nothing if that path is null.
                    if (data.getStringArrayListExtra("image_selected") != null) {
                        listCallback.onListResult(data.getStringArrayListExtra("image_selected"));
                    } else {
                        String path = FileUtils.getFilePath(getActivity(), data.getData());
                        if (path != null) {
                            List<String> list = new ArrayList<>();
                            list.add(path);
                            listCallback.onListResult(list);
                        }
                    }
                }
            } else if (requestCode == 2016) {
                if (stringBooleanCallback != null) {
                    Uri uri = data.getData();
                    String path = FileUtils.getFilePath(getActivity(), uri);
                    stringBooleanCallback.onEvent(path, false);
                }
            }
        }
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void handleChooserResult(Intent data) {
        // A null intent delivers null results.
        if (data == null) {
            webViewHelper.deliverFileResults(null);
        } else {
            String dataString = data.getDataString();
            ClipData clipData = data.getClipData();
            Uri[] all = null;
            // Collects the URI of every clip item into one array.
            if (clipData != null) {
                all = new Uri[clipData.getItemCount()];
                for (int i = 0; i < clipData.getItemCount(); i++) {
                    ClipData.Item item = clipData.getItemAt(i);
                    all[i] = item.getUri();
                }
            }

            // A non-null data string replaces the whole array with one URI; for example, three
            // clip items plus a data string deliver a one-element array.
            if (dataString != null) {
                all = new Uri[]{Uri.parse(dataString)};
            }
            webViewHelper.deliverFileResults(all);
        }
    }

    /**
     * Goes to the controller's back handling, the same as the title bar's back button.
     */
    public void pauseWebView() {
        webViewHelper.onBackPressed();
    }

    /**
     * From here down, callbacks are forwarded only while pageReady is true; those that return a
     * boolean give false otherwise.
     */
    @Override
    @CallSuper
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        if (pageReady) {
            webViewHelper.onPageStarted(view, url, favicon);
        }
    }

    @Override
    @CallSuper
    public void onPageFinished(WebView view, String url) {
        if (pageReady) {
            webViewHelper.onPageFinished(view, url);
        }
    }

    @Override
    @CallSuper
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        if (pageReady) {
            return webViewHelper.shouldOverrideUrlLoading(view, url);
        }
        return false;
    }

    @Override
    public void onUrlUpdated(String newUrl) {
        if (pageReady) {
            // The new URL is passed to the controller's setTitle.
            webViewHelper.setTitle(newUrl);
        }
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        if (pageReady) {
            webViewHelper.onProgressChanged(view, newProgress);
        }
    }

    @Override
    public boolean onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        if (pageReady) {
            return webViewHelper.onReceivedError(view, errorCode, description, failingUrl);
        }
        return false;
    }

    @Override
    public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
        if (pageReady) {
            webViewHelper.openFileChooser(uploadMsg, acceptType, capture);
        }
    }

    @Override
    public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, WebChromeClient.FileChooserParams fileChooserParams) {
        if (pageReady) {
            return webViewHelper.onShowFileChooser(webView, filePathCallback, fileChooserParams);
        }
        return false;
    }

    public void pickVideo(NativeProtocolHelper.StringBooleanCallback callback) {
        // Asks for any openable video through the system content picker under request code 2016;
        // the result reaches the stored callback in onActivityResult.
        this.stringBooleanCallback = callback;
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("video/*");
        startActivityForResult(intent, 2016);
    }
}
