package cn.callalin.android.core.api.verify.geetest;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.callalin.android.core.utils.ToastUtils;

/**
 * 行为验证码对话框：WebView 中载入验证码组件（gt、challenge、success），组件经 JS 接口 geetest 回报
 * 就绪、结果、关闭与出错。调用方设好回报对象后对话框即自行显示并载入组件；没有 WebView 内核时组件
 * 载入不了，回报出错。
 */
public class GeetestDialog extends Dialog {

    /**
     * 验证码组件的回报
     */
    public interface GeetestListener {
        void onReady(Boolean ready);

        void onClose();

        /**
         * @param isSuccess 是否通过
         * @param result    通过时为 JSON 文本：geetest_challenge、geetest_validate、geetest_seccode
         */
        void onResult(boolean isSuccess, String result);

        void onFail();
    }

    private static final String WIDGET_URL = "https://static.geetest.com/static/tools/gt.js";

    private final String title;
    private final String gt;
    private final String challenge;
    private final boolean success;
    private GeetestListener listener;

    public GeetestDialog(Context context, String title, String gt, String challenge, boolean success) {
        super(context);
        this.title = title;
        this.gt = gt;
        this.challenge = challenge;
        this.success = success;
    }

    public void setGeetestListener(GeetestListener listener) {
        this.listener = listener;
        show();
    }

    @SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout root = new LinearLayout(getContext());
        root.setOrientation(LinearLayout.VERTICAL);
        TextView titleView = new TextView(getContext());
        titleView.setText(title);
        titleView.setPadding(24, 24, 24, 24);
        root.addView(titleView);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && WebView.getCurrentWebViewPackage() == null) {
            setContentView(root);
            new Bridge().fail();
            return;
        }

        WebView webView = new WebView(getContext());
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        webView.addJavascriptInterface(new Bridge(), "geetest");
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                if (listener != null) {
                    listener.onFail();
                }
            }
        });
        root.addView(webView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 900));
        setContentView(root);
        webView.loadDataWithBaseURL("https://static.geetest.com/", buildPage(), "text/html", "UTF-8", null);
    }

    private String buildPage() {
        return "<!DOCTYPE html><html><head><meta name='viewport' content='width=device-width'>"
                + "<script src='" + WIDGET_URL + "'></script></head><body><div id='captcha'></div><script>"
                + "try{initGeetest({gt:'" + escape(gt) + "',challenge:'" + escape(challenge) + "',offline:" + (!success)
                + ",product:'embed'},function(obj){obj.appendTo('#captcha');"
                + "obj.onReady(function(){geetest.ready(true);});"
                + "obj.onSuccess(function(){geetest.result(true,JSON.stringify(obj.getValidate()));});"
                + "obj.onError(function(){geetest.fail();});"
                + "obj.onClose&&obj.onClose(function(){geetest.close();});});}catch(e){geetest.fail();}"
                + "</script></body></html>";
    }

    private static String escape(String s) {
        return s == null ? "" : s.replace("\\", "\\\\").replace("'", "\\'");
    }

    private class Bridge {
        @JavascriptInterface
        public void ready(final boolean ready) {
            ToastUtils.post(new Runnable() {
                @Override
                public void run() {
                    if (listener != null) {
                        listener.onReady(ready);
                    }
                }
            });
        }

        @JavascriptInterface
        public void result(final boolean isSuccess, final String result) {
            ToastUtils.post(new Runnable() {
                @Override
                public void run() {
                    if (isSuccess) {
                        dismiss();
                    }
                    if (listener != null) {
                        listener.onResult(isSuccess, result);
                    }
                }
            });
        }

        @JavascriptInterface
        public void close() {
            ToastUtils.post(new Runnable() {
                @Override
                public void run() {
                    dismiss();
                    if (listener != null) {
                        listener.onClose();
                    }
                }
            });
        }

        @JavascriptInterface
        public void fail() {
            ToastUtils.post(new Runnable() {
                @Override
                public void run() {
                    dismiss();
                    if (listener != null) {
                        listener.onFail();
                    }
                }
            });
        }
    }
}
