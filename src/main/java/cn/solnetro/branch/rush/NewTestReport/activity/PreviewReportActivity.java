/*
 * Loads a report preview page into a web view and lets the user send the report through
 * RushApi.createReport. The send button stays disabled until onPageFinished, is disabled again
 * while SubmitReportTask runs, and is re-enabled if the task fails. A non-empty "type" extra hides
 * the send button and asks the page for the finished mode. The page can open a photo gallery
 * through JsBridge, exposed to scripts as "android".
 */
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

import cn.callalin.android.core.api.async.WeakTask;
import cn.callalin.android.core.api.async.AsyncExecutor;
import cn.callalin.android.core.ui.DialogUtils;
import cn.callalin.android.core.config.AppConfig;
import cn.callalin.android.album.library.activity.PhotoGalleryActivity;
import cn.callalin.android.core.activity.refactorwebview.webview.CallalinWebView;
import cn.callalin.android.core.api.exception.ApiException;
import cn.callalin.android.core.api.exception.HttpException;
import cn.callalin.android.core.api.exception.InternalException;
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
        // The waiting dialog stays up until onPageFinished dismisses it.
        DialogHelper.showWaiting(this);
        findView(R.id.im_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        // Disabled so the report cannot be sent before the page has loaded.
        sendButton.setEnabled(false);
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                EventTracker.onEvent(PreviewReportActivity.this, "ClickSend", "点击发送（诊断报告）", 1); // 统计
                // Despite its name, this call starts the submission.
                bindClickListeners();
            }
        });
        String mode = "&type=unfinished";
        if (!TextUtils.isEmpty(getIntent().getStringExtra("type"))) {
            findView(R.id.tv_send).setVisibility(View.GONE);
            mode = "&type=finish";
        }
        // With url "U", previewId 7 and no type, this builds "U?id=7&type=unfinished"; a missing
        // previewId gives -4.
        String url = getIntent().getStringExtra("url") + "?id=" + getIntent().getLongExtra("previewId", -4) + mode;
        webView.loadUrl(url);
        webView.getSettings().setJavaScriptEnabled(true);
        // Page scripts reach the bridge as android.previewPhoto(...).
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
        // The report body is the "json" string extra, passed to the task unchanged.
        AsyncExecutor.execute(new SubmitReportTask(this, getIntent().getStringExtra("json")));
    }

    /**
     * The task holds the activity only as its target and reaches it through getTarget().
     */
    private static final class SubmitReportTask extends WeakTask {
        private String reportJson;

        @Override
        public void onSuccess(Object result) {
            // The Boolean is not checked; any return without an exception counts as success.
            onSubmitSuccess((Boolean) result);
        }

        @Override
        public Object call() throws ApiException, HttpException, InternalException {
            return uploadReport();
        }

        public SubmitReportTask(PreviewReportActivity activity, String reportJson) {
            super(activity);
            this.reportJson = reportJson;
        }

        @Override
        public void onStart() {
            super.onStart();
            // Both onSubmitSuccess and onError dismiss this dialog.
            DialogHelper.showWaiting((Activity) getTarget());
        }

        public Boolean uploadReport() throws ApiException, HttpException, InternalException {
            return new RushApi().createReport(reportJson);
        }

        /**
         * Dismisses dialogs through both DialogHelper classes, then calls finishActivities on the
         * application (AddCarInfoActivity registers itself there through addActivity), and finally
         * finishes this screen.
         */
        public void onSubmitSuccess(Boolean result) {
            DialogHelper.dismissDialog((Activity) getTarget());
            cn.solnetro.base.common.helper.DialogHelper.dismissDialog((Activity) getTarget());
            ((SolneTroApplication) ((PreviewReportActivity) getTarget()).getApplication()).finishActivities();
            ((PreviewReportActivity) getTarget()).sendButton.setEnabled(true);
            ((PreviewReportActivity) getTarget()).finish();
        }

        @Override
        public void onError(Exception e) {
            super.onError(e);
            DialogHelper.dismissDialog((Activity) getTarget());
            cn.solnetro.base.common.helper.DialogHelper.dismissDialog((Activity) getTarget());
            // The button is re-enabled after this toast so the user can retry.
            DialogUtils.postToast((Context) getTarget(), "生成诊断报告失败");
            ((PreviewReportActivity) getTarget()).sendButton.setEnabled(true);
        }

    }

    /**
     * A non-null, non-empty type opens the preview in finished mode with no send button.
     */
    public static void launch(Activity activity, String url, Long previewId, String type) {
        Intent intent = new Intent(AppConfig.getApplication(), PreviewReportActivity.class);
        intent.putExtra("previewId", previewId);
        intent.putExtra("url", url);
        intent.putExtra("type", type);
        activity.startActivity(intent);
    }

    @Override
    protected void onResume() {
        // Page timing starts before super.onResume and ends in onPause under the same name.
        EventTracker.onPageStart(this, "诊断报告预览");
        super.onResume();
    }

    @Override
    protected void onPause() {
        EventTracker.onPageEnd(this, "诊断报告预览");
        super.onPause();
    }

    public class JsBridge {
        @JavascriptInterface
        public void previewPhoto(String images, int position) {
            // images must be a JSON array of strings; for example, ["a.jpg","b.jpg"] with position
            // 1 opens the gallery at the second image.
            ArrayList<String> imagesList = (ArrayList<String>) JSON.parseArray(images, String.class);
            PhotoGalleryActivity.start(AppConfig.getApplication(), position, imagesList);
        }

    }

}
