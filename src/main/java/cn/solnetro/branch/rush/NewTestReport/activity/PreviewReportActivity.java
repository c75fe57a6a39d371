package cn.solnetro.branch.rush.NewTestReport.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import cn.callalin.android.album.library.activity.PhotoGalleryActivity;
import cn.callalin.android.core.activity.refactorwebview.webview.CallalinWebView;
import cn.callalin.android.core.api.async.b;
import cn.callalin.android.core.api.async.d;
import cn.callalin.android.core.api.exception.ApiException;
import cn.callalin.android.core.api.exception.HttpException;
import cn.callalin.android.core.api.exception.InternalException;
import cn.callalin.android.core.config.h;
import cn.callalin.android.core.ui.c;
import cn.solnetro.base.common.helper.BaseDialogHelper;
import cn.solnetro.branch.R;
import cn.solnetro.branch.common.EventTracker;
import cn.solnetro.branch.common.activity.CommonBaseActivity;
import cn.solnetro.branch.dialog.DialogHelper;
import cn.solnetro.branch.global.SolneTroApplication;
import cn.solnetro.branch.rush.RushApi;

import com.alibaba.fastjson.JSON;

import java.util.ArrayList;

/**
 * 预览诊断报告
 */
public class PreviewReportActivity extends CommonBaseActivity {

    private TextView sendButton;
    private CallalinWebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_preview_repotr);
        webView = (CallalinWebView) findView(R.id.web_content);
        sendButton = (TextView) findView(R.id.tv_send);
        // Dismissed in onPageFinished, or by the submit task.
        DialogHelper.showWaiting(this);
        findView(R.id.im_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        // Sending stays off until the page has loaded, so a report cannot be sent unseen.
        sendButton.setEnabled(false);
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                EventTracker.onEvent(PreviewReportActivity.this, "ClickSend", "点击发送（诊断报告）", 1); // 统计
                // Despite the name, this submits the report. It disables the button first so a
                // second tap cannot send twice.
                bindClickListeners();
            }
        });
        String mode = "&type=unfinished";
        // Any non-empty "type" hides sending and switches the page to finished mode.
        if (!TextUtils.isEmpty(getIntent().getStringExtra("type"))) {
            findView(R.id.tv_send).setVisibility(View.GONE);
            mode = "&type=finish";
        }
        // Example: url "…/report", previewId 42 and no type give "…/report?id=42&type=unfinished".
        // A missing id becomes -4.
        String url = getIntent().getStringExtra("url") + "?id=" + getIntent().getLongExtra("previewId", -4) + mode;
        webView.loadUrl(url);
        webView.getSettings().setJavaScriptEnabled(true);
        // The page reaches JsBridge as the global object "android".
        webView.addJavascriptInterface(new JsBridge(), "android");
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                DialogHelper.dismissDialog(PreviewReportActivity.this);
                sendButton.setEnabled(true);
            }
        });
    }

    private void bindClickListeners() {
        sendButton.setEnabled(false);
        // Sends the raw "json" extra; launch does not put one.
        b.a(new SubmitReportTask(this, getIntent().getStringExtra("json")));
    }

    private static final class SubmitReportTask extends d {
        private String reportJson;

        @Override
        public void a(Object result) {
            onSubmitSuccess((Boolean) result);
        }

        @Override
        public Object b() throws ApiException, HttpException, InternalException {
            return uploadReport();
        }

        public SubmitReportTask(PreviewReportActivity activity, String reportJson) {
            super(activity);
            this.reportJson = reportJson;
        }

        @Override
        public void c() {
            super.c();
            DialogHelper.showWaiting((Activity) f());
        }

        public Boolean uploadReport() throws ApiException, HttpException, InternalException {
            return new RushApi().createReport(reportJson);
        }

        /**
         * Dialogs from both helpers are dismissed. Screens registered with addActivity, such as
         * AddCarInfoActivity, go to finishActivities before this one finishes.
         */
        public void onSubmitSuccess(Boolean result) {
            DialogHelper.dismissDialog((Activity) f());
            BaseDialogHelper.dismissDialog((Activity) f());
            ((SolneTroApplication) ((PreviewReportActivity) f()).getApplication()).finishActivities();
            ((PreviewReportActivity) f()).sendButton.setEnabled(true);
            ((PreviewReportActivity) f()).finish();
        }

        @Override
        public void a(Exception e) {
            super.a(e);
            DialogHelper.dismissDialog((Activity) f());
            BaseDialogHelper.dismissDialog((Activity) f());
            c.a((Context) f(), "生成诊断报告失败");
            ((PreviewReportActivity) f()).sendButton.setEnabled(true);
        }

    }

    public static void launch(Activity activity, String url, Long previewId, String type) {
        Intent intent = new Intent(h.l(), PreviewReportActivity.class);
        intent.putExtra("previewId", previewId);
        intent.putExtra("url", url);
        intent.putExtra("type", type);
        activity.startActivity(intent);
    }

    @Override
    protected void onResume() {
        // Page tracking starts before super.onResume and ends before super.onPause.
        EventTracker.onPageStart(this, "诊断报告预览");
        super.onResume();
    }

    @Override
    protected void onPause() {
        EventTracker.onPageEnd(this, "诊断报告预览");
        super.onPause();
    }

    public class JsBridge {
        /**
         * Called from page JavaScript on a WebView thread, not the main thread. images is a JSON
         * array of URL strings, and position indexes into it.
         */
        @JavascriptInterface
        public void previewPhoto(String images, int position) {
            ArrayList<String> imagesList = (ArrayList<String>) JSON.parseArray(images, String.class);
            PhotoGalleryActivity.a(h.l(), position, imagesList);
        }

    }

}
