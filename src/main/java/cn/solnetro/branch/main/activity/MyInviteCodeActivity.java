/*
 * Loads the invite page from AppConfig.technicianInviteUrl in a web view and exposes a JsBridge
 * under the name "android". Through it, the page can read the logged-in broker's info, report
 * analytics page events and request a WeChat share dialog. Choosing a share target builds a
 * webpage message with a PNG thumbnail from a local resource and sends it through the IWXAPI
 * registered in onCreate. Back presses walk the web view history before leaving the activity.
 */
package cn.solnetro.branch.main.activity;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.widget.FrameLayout;

import cn.callalin.android.core.activity.refactorwebview.webview.CallalinWebView;
import cn.callalin.android.ui.framework.activity.BaseTitleActivity;
import cn.solnetro.base.config.AppConfig;
import cn.solnetro.branch.R;
import cn.solnetro.branch.common.EventTracker;
import cn.solnetro.branch.login.bean.JavaLoginInfo;

import com.alibaba.fastjson.JSONObject;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.umeng.analytics.MobclickAgent;

import java.io.ByteArrayOutputStream;

/**
 * 描述: 微信分享界面.
 */
public class MyInviteCodeActivity extends BaseTitleActivity {

    private CallalinWebView webView;
    private IWXAPI wxApi;
    /**
     * Kept so the dialog builder inside the bridge's runnable gets an activity context.
     */
    private Activity activity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getTitleShadow().setVisibility(View.GONE);

        FrameLayout fragmentContainer = (FrameLayout) findViewById(R.id.ui_framework__fragment_container);
        View contentView = View.inflate(this, R.layout.activity_myinvitecode, null);
        fragmentContainer.addView(contentView);

        activity = this;
        initWxApi();
        webView = (CallalinWebView) findViewById(R.id.web_content);
        //使用webview告诉经纪人邀请码
        webView.loadUrl(AppConfig.technicianInviteUrl);
        webView.getSettings().setJavaScriptEnabled(true);
        // Page scripts reach the JsBridge methods as window.android.
        webView.addJavascriptInterface(new JsBridge(), "android");
    }

    private void initWxApi() {
        wxApi = WXAPIFactory.createWXAPI(this, "", true);
        wxApi.registerApp("");
    }

    @Override
    protected String getPageTitle() {
        return "";
    }

    /**
     * flag becomes req.scene: the bridge passes 0 to share with a friend and 1 to post to the
     * moments timeline. The transaction id is the current time in milliseconds.
     */
    private void shareWebpage(String url, String title, String content, int flag) {
        WXWebpageObject wxWebpageObject = new WXWebpageObject();
        wxWebpageObject.webpageUrl = url;

        WXMediaMessage wxMediaMessage = new WXMediaMessage(wxWebpageObject);
        wxMediaMessage.title = title;
        wxMediaMessage.description = content;
        //使用本地图片资源作为分享缩略图
        Bitmap thumbBmp = BitmapFactory.decodeResource(getResources(), R.mipmap.wx_share);
        // Passing true recycles the decoded bitmap once its bytes are produced, since only the
        // bytes go into the message.
        wxMediaMessage.thumbData = compressBitmap(thumbBmp, true);

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = String.valueOf(System.currentTimeMillis());
        req.message = wxMediaMessage;
        req.scene = flag;
        wxApi.sendReq(req);
    }

    /**
     * Encodes the bitmap as PNG into a byte array, and the quality value of 100 has no effect on
     * lossless PNG. When needRecycle is true, the bitmap can't be used after this call. The bytes
     * are taken before close, which does nothing for a ByteArrayOutputStream.
     */
    public static byte[] compressBitmap(Bitmap bitmap, boolean needRecycle) {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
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
    public void onBackPressed() {
        // Back first steps through the web page's history, and the activity closes only when there
        // is none left.
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onResume() {
        EventTracker.trackPageStart(this, "");
        super.onResume();
    }

    @Override
    protected void onPause() {
        EventTracker.trackPageEnd(this, "");
        super.onPause();
    }

    public class JsBridge {

        @JavascriptInterface
        public String getBrokerInfo() {
            JavaLoginInfo info = JavaLoginInfo.get();
            String result = JSONObject.toJSONString(info);
            return info == null ? null : result;
        }

        @JavascriptInterface
        public void showShareDialog(final String webpageUrl, final String title, final String description) {
            // The script calls this on the bridge's own thread; a dialog is made and shown on the
            // UI thread.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    LayoutInflater layoutInflater = MyInviteCodeActivity.this.getLayoutInflater();
                    View view = layoutInflater.inflate(R.layout.dialog_share_wx, null);
                    // Built with the activity field rather than the application context, because
                    // an AlertDialog needs an activity window.
                    final AlertDialog dialog = new AlertDialog.Builder(activity).create();
                    dialog.setView(view);

                    FrameLayout friendLl = (FrameLayout) view.findViewById(R.id.fl_friend);
                    FrameLayout friendCircleLl = (FrameLayout) view.findViewById(R.id.fl_friend_circle);

                    // Each of the two targets shares the captured URL, title and description and
                    // then dismisses the dialog.
                    friendLl.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            //分享给好友
                            shareWebpage(webpageUrl, title, description, 0);
                            dialog.dismiss();
                        }
                    });
                    friendCircleLl.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            //分享到朋友圈
                            shareWebpage(webpageUrl, title, description, 1);
                            dialog.dismiss();
                        }
                    });
                    dialog.show();
                }
            });
        }

        @JavascriptInterface
        public void onPageStart(String name) {
            MobclickAgent.onPageStart(name);
        }

        @JavascriptInterface
        public void onPageEnd(String name) {
            MobclickAgent.onPageEnd(name);
        }
    }
}
