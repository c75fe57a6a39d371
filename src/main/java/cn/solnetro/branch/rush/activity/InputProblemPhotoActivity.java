/*
 * Lets the user pick photos for one question and hands them back to that question's item view.
 * start() does two things: it puts the current photos in the intent, and it stores the item view
 * at the given tag of the calling InputQuestionActivity in a static callback. initViews() fills
 * the picker from those photos. Submitting needs at least one photo; it delivers the list to the
 * callback, clears the callback and finishes. Confirming the back dialog clears the callback and
 * finishes without delivering anything.
 */
package cn.solnetro.branch.rush.activity;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import cn.callalin.android.core.config.AppConfig;
import cn.solnetro.branch.util.DialogHelper;
import cn.solnetro.branch.R;
import cn.solnetro.branch.common.activity.CommonBaseActivity;
import cn.solnetro.branch.common.view.EnquiryContentView;

import java.util.ArrayList;
import java.util.List;

public class InputProblemPhotoActivity extends CommonBaseActivity {
    public interface PhotoSelectListener {
        void onPhotosSelected(List<String> photos);
    }

    /**
     * Static, so start() can set it before the activity exists. Both exits clear it, so each
     * start() call supplies the target for the next screen.
     */
    private static PhotoSelectListener photoCallback;
    private EnquiryContentView photoView;
    private Context context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_problem_photo);
        initViews();
    }

    private void initViews() {

        findViewById(R.id.im_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }

        });
        photoView = (EnquiryContentView) findViewById(R.id.ecv_problem_photo);
        // Only the photo part of the view is used here, so its text field is hidden.
        photoView.setEditTextVisibility(false);

        context = this;

        findViewById(R.id.tv_submit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (photoView.getNeedUpLoadImagePaths().size() < 1) {
                    cn.callalin.android.core.ui.DialogUtils.postToast(context,"问题图片不能少于1张");
                } else {
                    photoCallback.onPhotosSelected(photoView.getNeedUpLoadImagePaths());
                    photoCallback = null;
                    finish();
                }
            }
        });

        List<String> photos = getIntent().getStringArrayListExtra("photos");
        // An empty list leaves the picker in its own empty state.
        if(photos.size() > 0){
            photoView.setNeedUpImgList(photos);
        }

    }

    @Override
    public void onBackPressed() {
        DialogHelper.showConfirmDialog(this, "信息尚未保存,是否退出？", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                photoCallback = null;
                finish();
            }
        });
    }

    public static void start(Activity activity, List<String> photo, int tag) {

        Intent intent = new Intent(AppConfig.getApplication(), InputProblemPhotoActivity.class);
        intent.putStringArrayListExtra("photos", (ArrayList<String>) photo);
        // The caller must be an InputQuestionActivity, because any other activity fails this cast.
        // tag is an index into its question views, so it must match a current tag.
        photoCallback = ((InputQuestionActivity)activity).getQuestionView(tag);
        activity.startActivity(intent);

    }

}
