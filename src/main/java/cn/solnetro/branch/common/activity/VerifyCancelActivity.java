/*
 * Screen for submitting an amount plus photos as a voucher for one order, opened through start
 * with an "orderId" extra. Submitting first runs an ImageUploadTask over the images picked in the
 * EnquiryContentView. Its onUploaded callback copies the returned paths into photoPaths and then
 * runs VerifyUploadTask, which calls EnquiryApi.supplementOrderContent and shows a loading dialog
 * in onStart and hides it in onFinish. A true result reaches onUploadResult, which sends a local
 * refresh broadcast and closes the screen.
 */
package cn.solnetro.branch.common.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;

import cn.callalin.android.core.api.async.WeakTask;
import cn.callalin.android.core.api.exception.ApiException;
import cn.callalin.android.core.api.exception.HttpException;
import cn.callalin.android.core.api.exception.InternalException;
import cn.callalin.android.core.ui.DialogUtils;
import cn.callalin.android.core.utils.StringUtils;
import cn.callalin.android.ui.framework.activity.BaseTitleActivity;
import cn.solnetro.base.common.api.ImageUploadTask;
import cn.solnetro.base.enquiry.api.EnquiryApi;
import cn.solnetro.branch.R;
import cn.solnetro.branch.common.view.EnquiryContentView;
import cn.solnetro.branch.dialog.DialogHelper;

import com.alibaba.fastjson.JSON;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class VerifyCancelActivity extends BaseTitleActivity {

    private CheckBox personalCheckBox;
    private EditText titleEditText;
    private EnquiryContentView contentView;
    private List<String> photoPaths;
    /**
     * Kept so the anonymous click listener can pass the activity to ImageUploadTask, since inside
     * the listener "this" is the listener.
     */
    private Activity hostActivity;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout container = (FrameLayout) findViewById(R.id.ui_framework__fragment_container);
        View root = View.inflate(this, R.layout.activity_verify_cancel, null);
        container.addView(root);
        getTitleShadow().setVisibility(View.GONE);
        hostActivity = this;
        personalCheckBox = (CheckBox) findViewById(R.id.cb_invoice_personal);
        // The checkbox is disabled, set checked below, and given an empty listener, so it stays
        // checked and shows a fixed state.
        personalCheckBox.setEnabled(false);
        titleEditText = (EditText) findViewById(R.id.tv_invoice_title);
        contentView = (EnquiryContentView) findViewById(R.id.consult_content);
        // Only the image picker is used here; hiding the EditText with GONE also removes its space
        // from the layout.
        contentView.setEditTextVisibility(false);
        photoPaths = new ArrayList<>();
        View submit = findViewById(R.id.tv_submit);
        // The order id defaults to -1 when no extra is present; the boxed value is later unboxed
        // with longValue in VerifyUploadTask.
        final Long orderId =  getIntent().getLongExtra("orderId",-1L);
        personalCheckBox.setTextColor(getResources().getColor(R.color.fontPrimary));
        titleEditText.setTextColor(getResources().getColor(R.color.fontPrimary));
        personalCheckBox.setChecked(true);
        personalCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

            }
        });
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The title field is read as the amount, and an empty value stops the submit
                // before any upload starts.
                final String amount = titleEditText.getText().toString();
                if(StringUtils.isEmpty(amount)){
                    DialogUtils.showToast("您必须填写收款金额");
                    return;
                }
                cn.callalin.android.core.api.async.AsyncExecutor.execute(new ImageUploadTask<Activity>(hostActivity, contentView.getNeedUpLoadImagePaths()){
                    @Override
                    public void onUploaded(List<String> result) {
                        // An empty upload result means there is nothing to attach, so the verify
                        // request is never sent.
                        if(cn.callalin.android.core.utils.ListUtils.isEmpty(result)){
                            DialogUtils.showToast("请选择需要上传的图片");
                            return;
                        }else {
                            // Cleared first so a repeated submit does not add the paths from an
                            // earlier attempt to the same list.
                            photoPaths.clear();
                            for(String path : result){
                                photoPaths.add(path);
                            }
                            // The extra JSON wraps the uploaded paths, e.g. ["a.jpg","b.jpg"]
                            // becomes {"photos":["a.jpg","b.jpg"]}; the certificate name is a
                            // fixed string.
                            cn.callalin.android.core.api.async.AsyncExecutor.execute(new VerifyUploadTask(VerifyCancelActivity.this,orderId,"核销凭证",amount,"{\"photos\":"+ JSON.toJSONString(photoPaths) + "}"));
                        }
                    }
                });
            }
        });
    }


    /**
     * Static WeakTask whose target is the activity; the callbacks reach the screen only through
     * getTarget, cast to Activity or VerifyCancelActivity.
     */
    private static class VerifyUploadTask extends WeakTask {

        private final Long orderId;
        private final String certName;
        private String amount;
        private final String extraJson;

        public VerifyUploadTask(VerifyCancelActivity host, Long orderId, String certName, String amount, String extraJson) {
            super(host);
            this.orderId = orderId;
            this.certName = certName;
            this.amount = amount;
            this.extraJson = extraJson;
        }

        /**
         * Runs from call(); the Boolean it returns arrives in onSuccess as result.
         */
        public Boolean uploadVerify() throws ApiException, HttpException, InternalException {
            return new EnquiryApi().supplementOrderContent(orderId.longValue(), certName, amount, extraJson);
        }

        @Override
        public void onStart() {
            DialogHelper.showLoading((Activity) getTarget());
        }

        @Override
        public void onFinish() {
            DialogHelper.hideLoading((Activity) getTarget());
        }

        @Override
        public void onSuccess(Object result) {
            // The cast works because call() returns the Boolean from uploadVerify.
            onUploaded((Boolean) result);
        }

        public void onUploaded(Boolean result){
            ((VerifyCancelActivity) getTarget()).onUploadResult(result);
        }

        @Override
        public void onError(Exception e) {
            // Only a toast with the exception message is shown; the screen stays open so the user
            // can submit again.
            DialogUtils.showToast("上传凭证失败（"+e.getMessage()+")");
        }

        @Override
        public Object call() throws ApiException, HttpException, InternalException {
            return uploadVerify();
        }
    }

    /**
     * A null or false result does nothing, so the screen stays open with no message.
     */
    private void onUploadResult(Boolean result) {
        if(result != null && result){
            DialogUtils.showToast("凭证上传成功");
            LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(this);
            Intent intent = new Intent();
            // Receivers registered through LocalBroadcastManager for this action get the refresh
            // signal before this screen finishes.
            intent.setAction("cn.solnetro.branch.REFRESH");
            localBroadcastManager.sendBroadcast(intent);
            finish();
        }
    }

    @Override
    protected String getPageTitle() {
        return "相关凭证";
    }

    /**
     * Puts the order id under the same "orderId" key that onCreate reads.
     */
    public static void start(Activity activity,Long orderId) {
        Intent intent = new Intent(activity, VerifyCancelActivity.class);
        intent.putExtra("orderId",orderId);
        activity.startActivity(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Umeng session tracking; onResume and onPause must be called in pairs for every page.
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
}
