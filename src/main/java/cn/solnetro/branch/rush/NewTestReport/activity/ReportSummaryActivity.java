/*
 * Collects an expert suggestion and two photo sets, uploads the photos, asks the server to create
 * a preliminary report, and opens a preview of it. The report context (car info, status, mileage,
 * questions, order id) comes from intent extras in onCreate and is only read again when the report
 * is submitted. Each photo list holds local file paths followed by an "add" placeholder, which the
 * grid draws as the add-photo tile. The values 110 and 120 link each grid, its example dialog and
 * its branch in onActivityResult. Preview runs the people-photo upload, then the car-photo upload,
 * then report creation, one after another, under one waiting dialog.
 */
package cn.solnetro.branch.rush.NewTestReport.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import cn.callalin.android.album.library.activity.PhotoGalleryActivity;
import cn.callalin.android.album.library.activity.SelectImageActivity;
import cn.callalin.android.core.api.async.AsyncExecutor;
import cn.callalin.android.core.api.async.WeakTask;
import cn.callalin.android.core.api.exception.ApiException;
import cn.callalin.android.core.api.exception.HttpException;
import cn.callalin.android.core.api.exception.InternalException;
import cn.callalin.android.core.ui.DialogUtils;
import cn.callalin.android.core.utils.StringUtils;
import cn.callalin.android.image.view.CallalinImageView;
import cn.solnetro.base.common.api.ImageUploadTask;
import cn.solnetro.base.config.AppConfig;
import cn.solnetro.branch.R;
import cn.solnetro.branch.common.ClickTracker;
import cn.solnetro.branch.common.activity.CommonBaseActivity;
import cn.solnetro.branch.global.SolneTroApplication;
import cn.solnetro.branch.rush.RushApi;
import cn.solnetro.branch.rush.bean.QuestionBean;
import cn.solnetro.branch.rush.bean.ReportBean;
import cn.solnetro.branch.rush.bean.TestReportCarInfo;
import cn.solnetro.branch.util.DialogHelper;

import com.alibaba.fastjson.JSON;
import com.sawa.module.view.NoScrollGridView;
import com.umeng.analytics.MobclickAgent;
import com.zhy.adapter.abslistview.CommonAdapter;
import com.zhy.adapter.abslistview.ViewHolder;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 报告总结界面
 */
public class ReportSummaryActivity extends CommonBaseActivity {

    /**
     * Read twice: once when preview is checked for input, and again when the report bean is built.
     */
    private EditText etExpertSuggest;
    private NoScrollGridView peopleGridView;
    private NoScrollGridView carGridView;
    /**
     * Local paths of the chosen people-with-car photos, with the "add" placeholder kept as the
     * last entry; a size of 9 means the 8-photo limit is reached.
     */
    private List<String> peopleImages;
    private List<String> carImages;
    private CommonAdapter<String> peopleAdapter;
    private CommonAdapter<String> carAdapter;
    /**
     * The report context fields below are filled from the launching intent and handed unchanged to
     * ReportBean.setData.
     */
    private TestReportCarInfo carInfo;
    private String reportStatus;
    private List<QuestionBean> questions;
    private String mileage;
    /**
     * Falls back to 0 when the extra is missing; it is sent to the server as a string.
     */
    private long detectionOrderId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_report_summary);

        // The lists must exist and hold their placeholder before bindClickListeners, because each
        // adapter keeps a reference to these exact list instances.
        peopleImages = new ArrayList<>();
        carImages = new ArrayList<>();
        peopleImages.add("add");
        carImages.add("add");

        findView(R.id.im_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        findView(R.id.tv_preview).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                uploadImagesAndPreview();
            }
        });
        findView(R.id.tv_see_example_1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 110 picks the people example image and title, and also becomes the request code
                // that onActivityResult routes to peopleImages.
                showExampleDialog(110);
            }
        });
        findView(R.id.tv_see_example_2).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showExampleDialog(120);
            }
        });

        bindClickListeners();

        // The questions extra below is cast without a check; it must have been put as a
        // serializable List of QuestionBean.
        carInfo = (TestReportCarInfo) getIntent().getSerializableExtra("carInfo");
        reportStatus = getIntent().getStringExtra("reportStatus");
        mileage = getIntent().getStringExtra("mileage");

        //noinspection unchecked
        questions = (List<QuestionBean>) getIntent().getSerializableExtra("questions");
        detectionOrderId = getIntent().getLongExtra("detectionOrderId", 0);

        ((SolneTroApplication) getApplication()).registerActivity(this);
    }

    /**
     * Looks up the suggestion field and both grids, then gives each grid its own adapter, bound to
     * its list and request code.
     */
    private void bindClickListeners() {
        etExpertSuggest = (EditText) findView(R.id.et_expert_suggest);
        peopleGridView = (NoScrollGridView) findView(R.id.nsg_car_people);
        carGridView = (NoScrollGridView) findView(R.id.nsg_in_car);
        peopleAdapter = createPhotoAdapter(peopleImages, 110);
        carAdapter = createPhotoAdapter(carImages, 120);
        peopleGridView.setAdapter(peopleAdapter);
        carGridView.setAdapter(carAdapter);
    }

    // The last list entry is the "add" placeholder; at most 8 photos are shown.
    private CommonAdapter<String> createPhotoAdapter(final List<String> list, final int requestCode) {
        return new CommonAdapter<String>(
                this, R.layout.item_photo, list) {

            @Override
            protected void convert(ViewHolder holder, String key, final int position) {
                CallalinImageView callalinImageView = holder.getView(R.id.mc_photo);
                ImageView ivDel = holder.getView(R.id.im_del);
                FrameLayout itemLayout = holder.getView(R.id.fl_item);
                // Index of the placeholder, which is the tile that opens the image picker rather
                // than showing a photo.
                int last = list.size() - 1;

                if (position == last) {
                    // 9 entries means 8 photos plus the placeholder, so the add tile is hidden.
                    if (list.size() == 9) {
                        itemLayout.setVisibility(View.GONE);
                    }
                    callalinImageView.loadFromResource(R.mipmap.add_photo, R.mipmap.dh__image_load_default);
                    ivDel.setVisibility(View.GONE);
                    callalinImageView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(ReportSummaryActivity.this, SelectImageActivity.class);
                            // Lets the picker return only the remaining slots, e.g. 3 photos (size
                            // 4) gives 8 - 3 = 5.
                            intent.putExtra("image_select_count", 8 - (list.size() - 1));
                            startActivityForResult(intent, requestCode);
                        }
                    });
                } else {
                    ivDel.setVisibility(View.VISIBLE);
                    callalinImageView.loadFromFile(new File(key), R.mipmap.dh__image_load_default);
                    ivDel.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // position is captured when the item is bound; notifyDataSetChanged
                            // rebinds every item, so the remaining photos get listeners with their
                            // new positions.
                            list.remove(position);
                            notifyDataSetChanged();
                        }
                    });
                    callalinImageView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ArrayList<String> images = new ArrayList<>();
                            for (String image : list) {
                                images.add("file://" + image);
                            }
                            images.remove(images.size() - 1);
                            PhotoGalleryActivity.start(cn.callalin.android.core.config.AppConfig.getApplication(), position, images);
                        }
                    });
                }
            }

            @Override
            public int getCount() {
                // Limits the grid to 8 cells once the list reaches 9 entries, which keeps the
                // placeholder out of range.
                return list.size() == 9 ? 8 : super.getCount();
            }
        };
    }

    /**
     * Shows a bottom sheet with an example photo for the type (110 for people with the car,
     * otherwise car interior), and an upload button that opens the same picker as the grid's add
     * tile.
     */
    private void showExampleDialog(final int type) {
        final AlertDialog dialog = new AlertDialog.Builder(this, R.style.BottomDialog).create();
        View view = LayoutInflater.from(this).inflate(R.layout.bottom_dialog_example_photo, null);
        view.findViewById(R.id.content).setBackgroundResource(type == 110 ? R.mipmap.shili_p_c : R.mipmap.shili_c_i);
        view.findViewById(R.id.dismiss).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        ((TextView) view.findViewById(R.id.title)).setText(type == 110 ? "人车合影" : "车内照片");
        view.findViewById(R.id.upload).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(ReportSummaryActivity.this,
                        SelectImageActivity.class);
                // Remaining slots are computed from the list that this type's result will fill,
                // using the same 8-minus-photo-count rule as the grid.
                if (type == 110) {
                    intent.putExtra("image_select_count",
                            8 - (peopleImages.size() - 1));
                } else {
                    intent.putExtra("image_select_count",
                            8 - (carImages.size() - 1));
                }

                // type doubles as the request code, so the result is added to the matching list.
                startActivityForResult(intent, type);

                dialog.dismiss();
            }
        });
        // Asks for a width wider than any screen, so the sheet spans the window width instead of
        // wrapping its content.
        view.setMinimumWidth(10000);
        dialog.setView(view);
        dialog.getWindow().setGravity(Gravity.BOTTOM);
        dialog.getWindow().setWindowAnimations(R.style.BottomDialog_Animation);
        dialog.show();

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Each request code fills only its own list; a result with no data is ignored.
        if (requestCode == 110 && data != null) {
            List<String> list = data.getStringArrayListExtra("image_selected");
            // The list already counts its placeholder, so 9 is the ceiling. Example: 3 photos
            // (size 4) plus 6 picked gives 10 and is rejected; plus 5 gives 9, which is 8 photos,
            // and is accepted.
            if (peopleImages.size() + list.size() > 9) {
                DialogUtils.postToast(this, "照片上传数量不能大于8张");
            } else {
                // Inserting at index 0 keeps the placeholder last; the newly picked photos appear
                // first in the grid.
                peopleImages.addAll(0, list);
                peopleAdapter.notifyDataSetChanged();
            }
        }
        if (requestCode == 120 && data != null) {
            List<String> list = data.getStringArrayListExtra("image_selected");
            if (carImages.size() + list.size() > 9) {
                DialogUtils.postToast(this, "照片上传数量不能大于8张");
            } else {
                carImages.addAll(0, list);
                carAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Validates in a fixed order: suggestion text, then people photos, then car photos. Only after
     * all three pass does it start the chained uploads.
     */
    private void uploadImagesAndPreview() {
        String expertSuggest = etExpertSuggest.getText().toString().trim();
        if (StringUtils.isEmpty(expertSuggest)) {
            DialogUtils.postToast(this, "请填写专家建议");
            return;
        }
        // Fewer than 2 entries means only the placeholder is present, so no photo has been chosen.
        if (peopleImages.size() < 2) {
            DialogUtils.postToast(this, "请添加人车合影");
            return;
        }
        if (carImages.size() < 2) {
            DialogUtils.postToast(this, "请添加车内照片");
            return;
        }
        final List<String> peopleBizType = new ArrayList<>();
        final List<String> carBizType = new ArrayList<>();
        // subList leaves out the placeholder, so only real file paths are uploaded.
        AsyncExecutor.execute(new ImageUploadTask<Activity>(this, peopleImages.subList(0, peopleImages.size() - 1)) {
            @Override
            public void onStart() {
                // The only waiting dialog in the chain; it stays up through the car upload and
                // report creation until an error handler or onReportGenerated dismisses it.
                DialogHelper.showWaiting((Activity) getTarget());
            }

            @Override
            public void onUploaded(List<String> list) {
                peopleBizType.addAll(list);
                // Started only after the people upload succeeds, so the two uploads never run at
                // once and both result lists are complete before submitReport.
                AsyncExecutor.execute(new ImageUploadTask<Activity>((Activity) getTarget(), carImages.subList(0, carImages.size() - 1)) {
                    @Override
                    public void onStart() {

                    }

                    @Override
                    public void onUploaded(List<String> list) {
                        carBizType.addAll(list);
                        ((ReportSummaryActivity) getTarget()).submitReport(peopleBizType, carBizType);
                    }

                    @Override
                    public void onError(Exception e) {
                        super.onError(e);
                        DialogHelper.dismissDialog((Activity) getTarget());
                        DialogUtils.postToast((Context) getTarget(), "图片上传出现了一个问题（" + e.getMessage() + ")");
                    }
                });
            }

            @Override
            public void onError(Exception e) {
                super.onError(e);
                DialogHelper.dismissDialog((Activity) getTarget());
                DialogUtils.postToast((Context) getTarget(), "图片上传出现了一个问题（" + e.getMessage() + ")");
            }
        });
    }

    /**
     * Builds the report from the intent context, the current suggestion text and the uploaded
     * image results, serializes it to JSON, records a preview click, and starts report creation in
     * the background.
     */
    private void submitReport(List<String> peopleBizType, List<String> carBizType) {
        ReportBean bean = new ReportBean();
        bean.setData(
                String.valueOf(detectionOrderId),
                carInfo,
                mileage,
                reportStatus,
                questions,
                etExpertSuggest.getText().toString().trim(),
                peopleBizType,
                carBizType
        );
        // The same JSON string is both the request body and the payload passed to the preview
        // screen.
        String json = JSON.toJSONString(bean);
        ClickTracker.track(this, "ClickPreview", "点击预览（诊断详情）", 1);
        AsyncExecutor.execute(new ReportGenerateTask(this, json));
    }

    /**
     * Declared static so it holds no implicit outer-class reference; it reaches the activity only
     * through getTarget.
     */
    private static final class ReportGenerateTask extends WeakTask {

        private String json;

        public ReportGenerateTask(ReportSummaryActivity target, String json) {
            super(target);
            this.json = json;
        }

        @Override
        public Object call() throws ApiException, HttpException, InternalException {
            return fetchReportId();
        }

        public Long fetchReportId() throws ApiException, HttpException, InternalException {
            return new RushApi().createPrepareReport(json);
        }

        @Override
        public void onSuccess(Object data) {
            // The cast matches the Long returned by fetchReportId.
            onReportGenerated((Long) data);
        }

        public void onReportGenerated(Long reportId) {
            // Closes dialogs through both DialogHelper classes before navigating.
            DialogHelper.dismissDialog((Activity) getTarget());
            cn.solnetro.base.common.helper.DialogHelper.dismissDialog((Activity) getTarget());
            ((ReportSummaryActivity) getTarget()).openPreviewActivity(json, reportId);
        }

        @Override
        public void onError(Exception e) {
            super.onError(e);
            DialogHelper.dismissDialog((Activity) getTarget());
            cn.solnetro.base.common.helper.DialogHelper.dismissDialog((Activity) getTarget());
            DialogUtils.postToast((Context) getTarget(), "生成诊断报告失败:" + e.getMessage());
        }
    }

    /**
     * Opens the preview screen with the configured report URL, the server's report id and the JSON
     * that was submitted.
     */
    private void openPreviewActivity(String json, Long reportId) {
        Intent intent = new Intent(this, PreviewReportActivity.class);
        intent.putExtra("url", AppConfig.billboardReportUrl);
        intent.putExtra("previewId", reportId);
        intent.putExtra("json", json);
        startActivity(intent);
    }

    /**
     * Replaces the default back action with a confirmation, so the screen is left only through the
     * dialog's exit button.
     */
    @Override
    public void onBackPressed() {
        DialogHelper.showDualChoice(
                this,
                "退出报告总结",
                "报告总结正在编辑中，您要退出吗?",
                "退出",
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The soft keyboard is hidden after finish, using the window token of this
                        // activity's decor view.
                        finish();
                        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        if (imm != null) {
                            imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
                        }
                    }
                }
        );
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The analytics resume call pairs with the pause call in onPause; both run on every
        // visible session of this screen.
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
}
