/*
 * Collects extra text and photos for an existing enquiry and submits them. The grid adapter shares
 * selectedImages, whose last entry is always an empty placeholder drawn as the add-photo tile.
 * Photos picked in SelectImageActivity are inserted ahead of that placeholder in onActivityResult.
 * Submitting first runs ImageUploadTask on selectedImages; its onUploaded callback then runs
 * SubmitSupplementTask with the typed text, the "enquiryId" extra and the uploaded image list. A
 * true result sends a local broadcast and closes the screen.
 */
package cn.solnetro.base.enquiry.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.callalin.android.album.library.activity.SelectImageActivity;
import cn.callalin.android.core.api.async.AsyncExecutor;
import cn.callalin.android.core.api.async.WeakTask;
import cn.callalin.android.core.api.exception.ApiException;
import cn.callalin.android.core.api.exception.HttpException;
import cn.callalin.android.core.api.exception.InternalException;
import cn.callalin.android.core.config.AppConfig;
import cn.callalin.android.core.ui.DialogUtils;
import cn.callalin.android.core.utils.LogUtils;
import cn.callalin.android.image.view.CallalinImageView;
import cn.callalin.android.ui.framework.activity.BaseTitleActivity;
import cn.solnetro.base.common.helper.DialogHelper;
import cn.solnetro.base.common.helper.KeyboardUtils;
import cn.solnetro.base.common.api.ImageUploadTask;
import cn.solnetro.base.enquiry.api.EnquiryApi;

import com.sawa.module.R;
import com.sawa.module.view.NoScrollGridView;
import com.zhy.adapter.abslistview.CommonAdapter;
import com.zhy.adapter.abslistview.ViewHolder;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class EnquirySupplementActivity extends BaseTitleActivity {
    /** 需要补充的内容编辑框 */
    private EditText contentEdit;
    /** 添加图片表格 */
    private NoScrollGridView picGrid;
    private LinearLayout extraLayout;
    /** 提交按钮 */
    private TextView submitView;
    /** 选中的图片集合 */
    private List<String> selectedImages = new ArrayList<>();
    /** 添加图片Adapter */
    private CommonAdapter<String> imageAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getTitleShadow().setVisibility(View.GONE);
        // The layout is inflated into the base class's fragment container instead of being set
        // with setContentView, so the title bar from BaseTitleActivity stays.
        FrameLayout container = (FrameLayout) findViewById(R.id.ui_framework__fragment_container);
        View view = View.inflate(this, R.layout.activity_consult_supplement, null);
        container.addView(view);
        initViews();
    }

    /**
     * 发送广播后结束当前页面
     */
    private void sendResultAndFinish() {
        Intent intent = new Intent();
        // LocalBroadcastManager delivers this intent only to receivers registered in this process.
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
        finish();
    }

    public static void start(Activity activity, Long enquiryId) {
        // The intent is built with the application context but started from the given activity, so
        // no new-task flag is needed.
        Intent intent = new Intent(AppConfig.getApplication(), EnquirySupplementActivity.class);
        intent.putExtra("enquiryId", enquiryId);
        activity.startActivity(intent);
    }

    @Override
    protected String getPageTitle() {
        return "补充询价信息";
    }

    private void initViews() {
        contentEdit = (EditText) findViewById(R.id.et_consult_content);
        picGrid = (NoScrollGridView) findViewById(R.id.gv_pic);
        extraLayout = (LinearLayout) findViewById(R.id.ll_extra);
        submitView = (TextView) findViewById(R.id.tv_submit);

        // This placeholder is added once and never removed, because the remove handler is only
        // attached to positions before it; it stays last and becomes the add tile.
        selectedImages.add("");
        imageAdapter = new CommonAdapter<String>(this, R.layout.dh__mucangimageview, selectedImages) {
            @Override
            protected void convert(ViewHolder holder, final String item, final int position) {
                CallalinImageView ivContent = holder.getView(R.id.iv_content);
                // The tile is chosen by position, not by item content. Example: with [a, b, ""],
                // positions 0 and 1 load files a and b, and position 2 shows the add icon.
                if (position == selectedImages.size() - 1) {
                    ivContent.loadFromResource(R.mipmap.dh__ic_byxd_tianjiazhaopian, R.mipmap.dh__image_load_default);
                    ivContent.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(EnquirySupplementActivity.this, SelectImageActivity.class);
                            // Asks the picker for up to 10 images; request code 120 is the one
                            // onActivityResult checks.
                            intent.putExtra("image_select_count", 10);
                            startActivityForResult(intent, 120);
                        }
                    });
                } else {
                    ivContent.loadFromFile(new File(item), R.mipmap.dh__image_load_default);
                    ivContent.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Tapping a photo removes it at the position captured when the tile
                            // was bound; notifyDataSetChanged rebinds every tile, so the captured
                            // positions match the list again.
                            selectedImages.remove(position);
                            notifyDataSetChanged();
                        }
                    });
                }
            }
        };
        picGrid.setAdapter(imageAdapter);
        submitView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Images are uploaded first, and only the list returned by the upload goes into
                // the submit request.
                AsyncExecutor.execute(new ImageUploadTask<EnquirySupplementActivity>(EnquirySupplementActivity.this, selectedImages) {
                    @Override
                    public void onUploaded(List<String> images) {
                        // The text and id are read when the upload finishes, not when the button
                        // was tapped, so edits made during the upload are included.
                        AsyncExecutor.execute(new SubmitSupplementTask(EnquirySupplementActivity.this,
                                contentEdit.getText().toString(),
                                EnquirySupplementActivity.this.getIntent().getLongExtra("enquiryId", -1),
                                images));
                    }
                });
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request 120 with a non-null data intent is handled; the result code is not checked
        // here.
        if (requestCode == 120 && data != null) {
            ArrayList<String> images = data.getStringArrayListExtra("image_selected");
            // Inserting at index 0 keeps the placeholder last. Example: [a, ""] plus picks [b, c]
            // gives [b, c, a, ""].
            selectedImages.addAll(0, images);
            imageAdapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Hides the soft keyboard that contentEdit may have opened, so it does not stay up after
        // the screen closes.
        KeyboardUtils.hideKeyboard(contentEdit);
    }

    /**
     * 提交补充询价内容
     */
    private static final class SubmitSupplementTask extends WeakTask<EnquirySupplementActivity, Boolean> {
        private String content;
        private Long enquiryId;
        private List<String> images;

        /**
         * The activity goes to WeakTask, and getTarget() returns it in the callbacks; the other
         * values are fixed when the upload finishes.
         */
        public SubmitSupplementTask(EnquirySupplementActivity target, String content, Long enquiryId, List<String> images) {
            super(target);
            this.content = content;
            this.enquiryId = enquiryId;
            this.images = images;
        }

        @Override
        public Boolean call() throws ApiException, HttpException, InternalException {
            // The request is made in submit(), and its Boolean reaches onSuccess unchanged.
            return submit();
        }

        @Override
        public void onSuccess(Boolean isSuccess) {
            handleResult(isSuccess);
        }

        /**
         * 提交补充询价内容
         *
         * @return
         * @throws ApiException
         * @throws HttpException
         * @throws InternalException
         */
        public Boolean submit() throws ApiException, HttpException, InternalException {
            // The images are the uploaded list from ImageUploadTask, not local file paths.
            return new EnquiryApi().appendEnquiryContent(enquiryId, content, images);
        }

        /**
         * 提交成功后结束页面
         *
         * @param isSuccess
         */
        public void handleResult(Boolean isSuccess) {
            // Only Boolean.TRUE closes the screen; null or false leaves it open with no message.
            if (isSuccess != null && isSuccess) {
                EnquirySupplementActivity curActi = getTarget();
                curActi.sendResultAndFinish();
            }
        }

        @Override
        public void onError(Exception e) {
            LogUtils.stackTraceToString(e);
            // The exception message is added to the toast so the user sees the reason.
            DialogUtils.showToast("补充询价失败！！（" + e.getMessage() + ")");
        }

        @Override
        public void onFinish() {
            // This task has no onStart of its own; this clears any DialogHelper waiting dialog
            // still attached to the activity.
            DialogHelper.dismissAndRemove(getTarget());
        }
    }
}
