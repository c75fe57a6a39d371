/*
 * Shows a detection report, fetched by id, as a read-only preview with an option to edit it. start
 * and startWithTag put the report id, and optionally a tag, into the intent; onCreate binds the
 * views and starts ReportLoader, which fetches a PreviewReportBean and passes it to showReport.
 * showReport fills in the car and report fields, lists the detection services, adds one
 * QuestionItemView per issue scheme and builds two image strips. Edit opens
 * InputTestReportActivity with the loaded report, and a result code of 10 coming back closes this
 * screen as well.
 */
package cn.solnetro.branch.rush.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.callalin.android.album.library.activity.PhotoGalleryActivity;
import cn.callalin.android.core.api.async.WeakTask;
import cn.callalin.android.core.api.exception.InternalException;
import cn.callalin.android.core.utils.DateUtils;
import cn.callalin.android.image.view.CallalinImageView;
import cn.solnetro.branch.R;
import cn.solnetro.branch.util.DialogHelper;
import cn.solnetro.branch.common.activity.CommonBaseActivity;
import cn.solnetro.branch.common.view.QuestionItemView;
import cn.solnetro.branch.rush.LabelFetcher;
import cn.solnetro.branch.rush.bean.DetectionService;
import cn.solnetro.branch.rush.bean.IssueScheme;
import cn.solnetro.branch.rush.bean.PreviewReportBean;

import com.alibaba.fastjson.JSONObject;
import com.bumptech.glide.util.Util;
import com.sawa.module.toast.ToastHelper;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * 预览检测报告
 */
public class PreviewTestReportActivity extends CommonBaseActivity {
    /**
     * Intent extra key shared by both start methods and loadReport for the report id.
     */
    private final static String REPORT_ID = "";
    /**
     * Intent extra key for the int that decides whether the edit button shows.
     */
    private final static String TAG = "tag";
    private TextView plateText;
    private TextView carTypeText;
    private TextView leaveFactoryText;
    private TextView distanceText;
    private TextView testTimeText;
    private TextView prospectText;
    private RecyclerView serviceRecycler;
    private LinearLayout questionParent;
    private LinearLayout carPeopleLayout;
    private LinearLayout carInLayout;
    private LinearLayout newTestLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_preview_text_report);
        findView(R.id.im_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        bindViews();
    }

    private void bindViews() {
        plateText = (TextView) findView(R.id.tv_plate);
        carTypeText = (TextView) findView(R.id.tv_car_type);
        leaveFactoryText = (TextView) findView(R.id.tv_leave_factory_time);
        distanceText = (TextView) findView(R.id.tv_distance);
        testTimeText = (TextView) findView(R.id.tv_test_time);
        prospectText = (TextView) findView(R.id.tv_prospect_time);
        serviceRecycler = (RecyclerView) findView(R.id.rv_new_test);
        questionParent = (LinearLayout) findView(R.id.ll_question_parent);
        carPeopleLayout = (LinearLayout) findView(R.id.ll_car_people);
        carInLayout = (LinearLayout) findView(R.id.ll_car_in);
        newTestLayout = (LinearLayout) findView(R.id.ll_new_test);
        //根据tag判断显示
        if (getIntent().getIntExtra(TAG, 0) != 0) {
            findView(R.id.tv_edit).setVisibility(View.GONE);
        }
        loadReport();
    }

    private void loadReport() {
        // The report id read here is the one start or startWithTag stored under the same key.
        cn.callalin.android.core.api.async.AsyncExecutor.execute(new ReportLoader(this, getIntent().getStringExtra(REPORT_ID)));
    }

    private void showReport(final PreviewReportBean report) {
        plateText.setText(report.getUserCar().getCarNo());
        // Brand, series and model are joined with no separator between them.
        carTypeText.setText(report.getUserCar().getBrandName() + report.getUserCar().getSeriesName() + report.getUserCar().getModelName());
        leaveFactoryText.setText(DateUtils.formatDate(report.getUserCar().getLeaveFactoryTime()));
        // Appending an empty string hands setText text; setText with an int argument would look it
        // up as a string resource id.
        distanceText.setText(report.getUserCar().getMileage() + "");
        testTimeText.setText(DateUtils.formatDate(report.getDetectionReport().getCreateTime()));
        prospectText.setText(report.getDetectionReport().getPredictMaxDay() + "");
        serviceRecycler.setLayoutManager(new LinearLayoutManager(this));
        // The section is hidden when the list is null or empty, but the adapter is still set; its
        // getItemCount treats null as zero.
        if (report.getDetectionServiceList() == null || report.getDetectionServiceList().size() == 0){
            newTestLayout.setVisibility(View.GONE);
        }
        serviceRecycler.setAdapter(new ServiceAdapter(this, report.getDetectionServiceList()));
        for (int i = 0; i < report.getIssueSchemeList().size(); i++) {
            QuestionItemView itemView = new QuestionItemView(this);
            // Issues are numbered from 1, so the first scheme gets the title "1".
            itemView.setTv_question_title("" + (i + 1) + "");
            itemView.setTv_question_type(((IssueScheme) report.getIssueSchemeList().get(i)).getDetectionIssue().getDetectionType());
            // The issue's labels arrive as a JSON array string and are parsed by fastjson into a
            // list of strings.
            itemView.setQuestionAdapter(JSONObject.parseArray(((IssueScheme) report.getIssueSchemeList().get(i)).getDetectionIssue().getLabels(), String.class));
            itemView.setSolutionAdapter(((IssueScheme) report.getIssueSchemeList().get(i)).getDetectionSchemeList());
            String images = ((IssueScheme) report.getIssueSchemeList().get(i)).getDetectionIssue().getImages();
            // Images are skipped when the field is empty or holds the literal text "null", which
            // is not a JSON array.
            if (!TextUtils.isEmpty(images) && !images.equals("null"))
                itemView.setImages(JSONObject.parseArray(images, String.class));
            questionParent.addView(itemView);
        }
        // Both image fields are JSON arrays of paths or URLs, parsed the same way as the issue
        // labels.
        showImages(carPeopleLayout, JSONObject.parseArray(report.getDetectionReport().getMancarImages(), String.class));
        showImages(carInLayout, JSONObject.parseArray(report.getDetectionReport().getInVehicleImages(), String.class));
        final PreviewTestReportActivity activity = this;
        findView(R.id.tv_edit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity, InputTestReportActivity.class);
                intent.putExtra("PreviewReportBean", report);
                // Request code 10 is not checked when the result comes back; only the result code
                // matters.
                startActivityForResult(intent, 10);
            }
        });
    }

    private void showImages(LinearLayout linearLayout, final List<String> paths) {
        // One 72dp-square layout is shared by every thumbnail in this strip.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(cn.callalin.android.core.utils.DensityUtils.dp2px(this, 72.0F), cn.callalin.android.core.utils.DensityUtils.dp2px(this, 72.0F));
        for (int i = 0; i < paths.size(); i++) {
            String path = paths.get(i);
            CallalinImageView imageView = new CallalinImageView(this);
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            try {
                // Paths beginning with "http" are loaded as URLs, and only when on the main
                // thread; anything else is treated as a local file path.
                if (path.startsWith("http")) {
                    if (Util.isOnMainThread())
                        imageView.loadFromUrl(path, R.mipmap.dh__image_load_default);
                } else {
                    imageView.loadFromFile(new File(path), R.mipmap.dh__image_load_default);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Keeps the position in paths so a tap opens the gallery at that image.
            final int index = i;
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Each tap copies paths into a new ArrayList for the gallery.
                    ArrayList<String> paths_tmp = new ArrayList<String>();
                    paths_tmp.addAll(paths);
                    PhotoGalleryActivity.start(cn.callalin.android.core.config.AppConfig.getApplication(), index, paths_tmp);
                }
            });
            // Inserting at index 0 shows the thumbnails in reverse: paths [a, b, c] appear as c,
            // b, a, yet tapping c still opens the gallery at index 2, which is c.
            linearLayout.addView(imageView, 0, layoutParams);
        }
    }

    public static void start(Activity activity, String reportId) {
        // The intent is built with the application context but started from the given activity.
        Intent intent = new Intent(cn.callalin.android.core.config.AppConfig.getApplication(), PreviewTestReportActivity.class);
        intent.putExtra(REPORT_ID, reportId);
        activity.startActivity(intent);
    }

    public static void startWithTag(Activity activity, String reportId, int tag) {
        Intent intent = new Intent(cn.callalin.android.core.config.AppConfig.getApplication(), PreviewTestReportActivity.class);
        intent.putExtra(REPORT_ID, reportId);
        intent.putExtra(TAG, tag);
        activity.startActivity(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any request that returns result code 10 closes this preview too.
        if (resultCode == 10)
            finish();
    }

    class ServiceAdapter extends RecyclerView.Adapter<ServiceAdapter.ServiceViewHolder> {
        private List<DetectionService> services;
        private WeakReference<Activity> activityRef;

        public ServiceAdapter(Activity activity, List<DetectionService> services) {
            this.services = services;
            activityRef = new WeakReference<Activity>(activity);
        }

        @Override
        public ServiceViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View serviceView = LayoutInflater.from(cn.callalin.android.core.config.AppConfig.getApplication()).inflate(R.layout.item_preview_new_test, parent, false);
            ServiceViewHolder holder = new ServiceViewHolder(serviceView);
            return holder;
        }

        @Override
        public void onBindViewHolder(ServiceViewHolder holder, int position) {
            holder.nameText.setText(services.get(position).getServiceName());
            // Only this status value sets the check icon; otherwise the layout's own icon is left
            // as it is.
            if (services.get(position).getStatus().equals("")) {
                holder.statusIcon.setImageDrawable(getResources().getDrawable(R.mipmap.dh__ic_zhuangtai_duihao));
            }
        }

        @Override
        public int getItemCount() {
            return services == null ? 0 : services.size();
        }

        class ServiceViewHolder extends RecyclerView.ViewHolder {
            private ImageView statusIcon;
            private TextView nameText;

            public ServiceViewHolder(View itemView) {
                super(itemView);
                statusIcon = (ImageView) itemView.findViewById(R.id.im_isNormal);
                nameText = (TextView) itemView.findViewById(R.id.tv_content);
            }
        }
    }

    /**
     * onStart shows a loading dialog and onFinish removes it, with call fetching the report for
     * reportId and onSuccess passing it to showReport.
     */
    private static final class ReportLoader extends WeakTask {
        private String reportId;

        @Override
        public void onSuccess(Object o) {
            // The cast relies on call returning the PreviewReportBean that fetchReport produces.
            applyReport((PreviewReportBean) o);
        }

        // loads the report in the background
        @Override
        public Object call() throws InternalException {
            return fetchReport();
        }

        public ReportLoader(PreviewTestReportActivity activity, String reportId) {
            super(activity);
            this.reportId = reportId;
        }

        // before the request
        @Override
        public void onStart() {
            super.onStart();
            DialogHelper.showLoading((Activity) getTarget());
        }

        public PreviewReportBean fetchReport() throws InternalException {
            return new LabelFetcher().requestPreviewReport(reportId);
        }

        public void applyReport(PreviewReportBean result) {
            ((PreviewTestReportActivity) getTarget()).showReport(result);
        }

        @Override
        public void onError(Exception e) {
            super.onError(e);
            // The error message from the failed request is shown to the user as a toast.
            ToastHelper.showToast((Context) getTarget(), "" + e.getMessage() + ")");
        }

        // after the request
        @Override
        public void onFinish() {
            super.onFinish();
            DialogHelper.dismissLoading((Activity) getTarget());
        }
    }
}
