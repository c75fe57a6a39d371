/*
 * Shows a web page, taken from the "url" intent extra, in a CallalinWebView with a toolbar whose
 * title and share button follow the page title. Script on the page reaches native code through the
 * JsBridge object registered as "android". Tapping share asks the page for user data, builds a
 * link and shows a bottom dialog that sends the link to a WeChat chat or to the timeline. Image
 * file requests from the page open the system content picker under request code 120. The picked
 * URIs come back through onActivityResult and handleFileResult, and the pending fileCallback is
 * cleared once it has been answered.
 */
package cn.solnetro.branch.main.activity;

import android.content.ClipData;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.callalin.android.album.library.activity.PhotoGalleryActivity;
import cn.callalin.android.core.activity.refactorwebview.webview.CallalinWebView;
import cn.solnetro.branch.R;
import cn.solnetro.branch.common.EventTracker;
import cn.solnetro.branch.common.activity.CommonBaseActivity;
import cn.solnetro.branch.util.JsonUtil;
import cn.solnetro.branch.main.ShareBean;

import com.alibaba.fastjson.JSON;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.umeng.analytics.MobclickAgent;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;

public class CarMasterActivity extends CommonBaseActivity {

    private CallalinWebView webView;

    private ProgressBar progressBar;
    private ImageView shareButton;
    private TextView titleText;
    private FrameLayout titleBar;

    private IWXAPI wxApi;
    /**
     * Holds the page's pending file-chooser callback between onShowFileChooser and
     * onActivityResult; null means no request is waiting.
     */
    private ValueCallback<Uri[]> fileCallback;
    /**
     * 当前页标题
     */
    private String pageTitle;

    /**
     * On page start it shows the progress bar and records the URL, and on page finish it hides the
     * bar.
     */
    private WebViewClient webViewClient = new WebViewClient() {
        private String pageUrl;

        @Override
        public void onPageFinished(WebView view, String s) {
            progressBar.setVisibility(View.GONE);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap bitmap) {
            super.onPageStarted(view, url, bitmap);
            progressBar.setVisibility(View.VISIBLE);
            pageUrl = url;
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String s) {
            // A request for the same URL that just started loading is reloaded in this view and
            // reported as handled; any other URL goes to the default handling.
            if (pageUrl != null && pageUrl.equals(s)) {
                view.loadUrl(s);
                return true;
            } else {
                return super.shouldOverrideUrlLoading(view, s);
            }
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            super.onReceivedSslError(view, handler, error);
        }
    };

    private WebChromeClient webChromeClient = new WebChromeClient() {
        @Override
        public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
            return super.onJsAlert(view, url, message, result);
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            progressBar.setProgress(newProgress);
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            updateTitle(title);
            super.onReceivedTitle(view, title);
        }

        @Override
        public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
            // Any earlier request still waiting is answered with null before the new callback is
            // stored, so the page never holds two pending choosers.
            if (fileCallback != null) {
                fileCallback.onReceiveValue(null);
                fileCallback = null;
            }
            fileCallback = filePathCallback;
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            intent.setType("image/*");
            startActivityForResult(Intent.createChooser(intent, "Image Chooser"), 120);
            return true;
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_car_master);

        progressBar = (ProgressBar) findView(R.id.progressbar);
        webView = (CallalinWebView) findView(R.id.web_content);
        titleText = (TextView) findView(R.id.tv_title);
        titleBar = (FrameLayout) findView(R.id.fl_title);
        shareButton = (ImageView) findView(R.id.im_share);

        // The page address comes only from the "url" extra of the starting intent.
        String url = getIntent().getStringExtra("url");
        this.webView.loadUrl(url);
        // Page script reaches the JsBridge methods under the global name "android", for example
        // android.statOnEvent(id, label).
        this.webView.addJavascriptInterface(new JsBridge(), "android");
        // This client handles file choosing and title updates for the web view. Each title the
        // page reports goes through updateTitle, which may toggle the share button.
        this.webView.setWebChromeClient(new cn.callalin.android.core.activity.refactorwebview.client.CallalinWebChromeClient() {
            @Override
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, WebChromeClient.FileChooserParams fileChooserParams) {
                // Same handover as the field client: the old callback gets null, then the picker
                // opens for images with request code 120, which onActivityResult checks.
                if (fileCallback != null) {
                    fileCallback.onReceiveValue(null);
                    fileCallback = null;
                }
                fileCallback = filePathCallback;
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.addCategory(Intent.CATEGORY_OPENABLE);
                intent.setType("image/*");
                startActivityForResult(Intent.createChooser(intent, "Image Chooser"), 120);
                return true;
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                updateTitle(title);
            }
        });

        findView(R.id.im_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestShareInfo();
            }
        });

        setStatusBarColor(0);

        //微信分享
        initWxApi();
    }

    /**
     * 微信分享相关配置
     */
    private void initWxApi() {
        // Creates the WeChat API handle and registers the app id with it. shareWebpage needs this
        // handle, so onCreate must run this before any share can be sent.
        wxApi = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", true);
        wxApi.registerApp("YOUR_WECHAT_APP_ID");
    }

    private void requestShareInfo() {
        // Calls the page's shareUserInfo() function. Its result comes back as a JSON-encoded
        // string and is parsed into a ShareBean.
        webView.evaluateJavascript("javascript:shareUserInfo()", new ValueCallback() {
            @Override
            public void onReceiveValue(Object value) {
                handleShareInfo((String) value);
            }

            public void handleShareInfo(String data) {
                ShareBean shareBean = JsonUtil.parseObject(data, ShareBean.class);
                // Only the two profile page titles may be shared, the same two that make
                // updateTitle show the share button; any other page just shows a toast.
                if (pageTitle.equals("我的主页") || pageTitle.equals("用户主页")) {
                    // The link is built as originUrl?myId=…&brokerId=…. For example, with origin
                    // O, myId 7 and brokerId 9 it is "O?myId=7&brokerId=9". The title starts with
                    // the broker name, and the description joins the job period and the car
                    // services.
                    showShareDialog(shareBean.getOriginUrl() + "?myId=" + shareBean.getMyId() + "&brokerId=" + shareBean.getBrokerId(), shareBean.getBrokerName() + "|我在示例平台开设了自己的个人主页，快来看看吧...", shareBean.getJobPeriod() + "维修经验,擅长" + shareBean.getCarServiceStr());
                } else {
                    cn.callalin.android.core.ui.DialogUtils.postToast(CarMasterActivity.this, "该页面暂不支持分享");
                }
            }
        });
    }

    /***
     * 显示分享对话框
     * @param webpageUrl 分享链接
     */
    public void showShareDialog(final String webpageUrl, final String title, final String description) {
        View contentView = getLayoutInflater().inflate(R.layout.dialog_share_wx, null);
        final android.support.v7.app.AlertDialog shareDialog = new android.support.v7.app.AlertDialog.Builder(this).create();
        // A minimum width far beyond any screen makes the content stretch to the widest the dialog
        // window allows.
        contentView.setMinimumWidth(10000);
        shareDialog.setView(contentView);

        shareDialog.getWindow().setGravity(Gravity.BOTTOM);//可以设置显示的位置
        shareDialog.getWindow().setWindowAnimations(R.style.BottomDialog_Animation);//添加动画

        FrameLayout friendLayout = (FrameLayout) contentView.findViewById(R.id.fl_friend);
        FrameLayout friendCircleLayout = (FrameLayout) contentView.findViewById(R.id.fl_friend_circle);

        friendLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The link already carries a query string, so the target is appended with "&".
                // Chat shares add WECHAT_FRIEND, and timeline shares add WECHAT_CIRCLE with the
                // timeline scene.
                shareWebpage(webpageUrl + "&share=WECHAT_FRIEND", title, description, SendMessageToWX.Req.WXSceneSession);
                shareDialog.dismiss();
            }
        });
        friendCircleLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareWebpage(webpageUrl + "&share=WECHAT_CIRCLE", title, description, SendMessageToWX.Req.WXSceneTimeline);
                shareDialog.dismiss();
            }
        });

        shareDialog.show();
    }


    /**
     * @param platform    1-发送到朋友圈 0-发送对好友
     */
    private void shareWebpage(String webpageUrl, String title, String description, int platform) {
        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = webpageUrl;

        WXMediaMessage msg = new WXMediaMessage(webpage);

        msg.title = title;
        msg.description = description;

        // The thumbnail is always the bundled wx_share image. It is decoded fresh each time and
        // converted to PNG bytes, and the bitmap is recycled right after.
        Bitmap bmp = BitmapFactory.decodeResource(CarMasterActivity.this.getResources(), R.mipmap.wx_share);
        byte[] decodeBytes = bitmapToPngBytes(bmp, true);
        msg.thumbData = decodeBytes;

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // The current time in milliseconds gives each request a transaction id.
        req.transaction = String.valueOf(System.currentTimeMillis());
        req.message = msg;
        req.scene = platform;
        wxApi.sendReq(req);
    }


    /**
     * Compresses the bitmap to PNG in memory and returns the bytes. When needRecycle is true the
     * bitmap is recycled after compressing, so the caller must not use it again.
     */
    public static byte[] bitmapToPngBytes(Bitmap bitmap, boolean needRecycle) {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        // PNG is lossless, so the quality value 100 has no effect on the output.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, output);
        if (needRecycle) {
            bitmap.recycle();
        }

        byte[] result = output.toByteArray();
        try {
            output.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only results for the picker's request code are handled, and only while a page callback
        // is waiting.
        if (requestCode == 120 && fileCallback != null) {
            if (data != null && resultCode == RESULT_OK) {
                data.getData();
            }
            if (fileCallback != null) {
                handleFileResult(requestCode, resultCode, data);
            }
        }
    }

    private void handleFileResult(int requestCode, int resultCode, Intent intent) {
        if (requestCode == 120 && fileCallback != null) {
            // Stays null unless the pick succeeded, so a cancelled or failed pick still answers
            // the page, with null.
            Uri[] results = null;
            if (resultCode == RESULT_OK) {
                if (intent != null) {
                    String dataString = intent.getDataString();
                    ClipData clipData = intent.getClipData();

                    // A multi-item result yields one URI per clip item, in clip order.
                    if (clipData != null) {
                        results = new Uri[clipData.getItemCount()];
                        for (int i = 0; i < clipData.getItemCount(); i++) {
                            ClipData.Item item = clipData.getItemAt(i);
                            results[i] = item.getUri();
                        }
                    }

                    // A single data URI, when present, replaces any clip list. A result carrying
                    // both yields just that one URI.
                    if (dataString != null) {
                        results = new Uri[]{Uri.parse(dataString)};
                    }
                }
            }
            // The callback is answered once and then cleared, so the next chooser request starts
            // fresh.
            fileCallback.onReceiveValue(results);
            fileCallback = null;
        }
    }


    private void updateTitle(String title) {
        // Titles longer than 8 characters are ignored, which leaves the previous title, the stored
        // pageTitle and the share button unchanged. For example, "我的主页" has 4 characters and is
        // applied.
        if (title.length() <= 8) {
            pageTitle = title;

            if (title.equals("我的主页") || title.equals("用户主页")) {
                shareButton.setVisibility(View.VISIBLE);
            } else {
                shareButton.setVisibility(View.GONE);
            }
            titleText.setText(title);
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (webView != null) {
            // Blanks the page and clears its history before destroying the view. The field is then
            // nulled so the null check skips a second teardown.
            webView.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
            webView.clearHistory();
            webView.removeAllViews();
            webView.destroy();
            webView = null;
        }
    }

    @Override
    public void onBackPressed() {
        // Back first steps through the web view's own history, and the activity closes only when
        // there is none left.
        if (webView.canGoBack())
            webView.goBack();
        else
            super.onBackPressed();
    }


    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    public class JsBridge {
        @JavascriptInterface
        public void previewPhoto(String imageList, int position) {
            // imageList must be a JSON array of strings. The gallery opens at the given index
            // using the application context.
            ArrayList<String> images = (ArrayList<String>) JSON.parseArray(imageList, String.class);
            PhotoGalleryActivity.start(cn.callalin.android.core.config.AppConfig.getApplication(), position, images);
        }

        @JavascriptInterface
        public void gobackDiagnoseView() {
            // Sets NewMainActivity's static homeTabRequest to "tab" before opening it, then closes
            // this page.
            NewMainActivity.homeTabRequest = "tab";
            openActivity(NewMainActivity.class);
            finish();
        }

        @JavascriptInterface
        public void statOnEvent(String eventId, String label) {
            // Each call records one occurrence of the event with its label.
            EventTracker.track(CarMasterActivity.this, eventId, label, 1);
        }

        @JavascriptInterface
        public void onPageStart(String pageName) {
            MobclickAgent.onPageStart(pageName);
        }

        @JavascriptInterface
        public void onPageEnd(String pageName) {
            MobclickAgent.onPageEnd(pageName);
        }
    }
}
