/*
 * Runs the screen for entering, or editing, a vehicle detection report. onCreate reads two
 * optional extras: a TestReportCarInfo that prefills the plate, car model and factory date, and a
 * PreviewReportBean that prefills every section through fillReport. The form has four sections,
 * and each has a done flag whose label colour changes with it. onClick sends taps to section
 * toggles, pickers or child activities, whose results come back in onActivityResult. Submitting
 * needs all four flags. It builds a ReportBean, uploads the local photos of the two consult views
 * one after the other, then posts the report JSON in SubmitTask and closes the screen.
 */
package cn.solnetro.branch.rush.activity;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import cn.callalin.android.core.api.exception.ApiException;
import cn.callalin.android.core.api.exception.HttpException;
import cn.callalin.android.core.api.exception.InternalException;
import cn.callalin.android.core.config.AppConfig;
import cn.callalin.android.core.ui.DialogUtils;
import cn.callalin.android.core.utils.DateUtils;
import cn.solnetro.base.common.api.ImageUploadTask;
import cn.solnetro.base.order.bean.CarInfo;
import cn.solnetro.branch.R;
import cn.solnetro.branch.util.DialogHelper;
import cn.solnetro.branch.util.JsonUtils;
import cn.solnetro.branch.common.view.DateTimePickerView;
import cn.solnetro.branch.common.view.EnquiryContentView;
import cn.solnetro.branch.common.view.HorizontalScrollImageUploadView;
import cn.solnetro.branch.common.view.PlateView;
import cn.solnetro.branch.common.view.QuestionItemView;
import cn.solnetro.branch.common.view.SelectCarBrandView;
import cn.solnetro.branch.common.view.WheelView;
import cn.solnetro.branch.rush.LabelFetcher;
import cn.solnetro.branch.rush.bean.DetectionIssueSchema;
import cn.solnetro.branch.rush.bean.DetectionService;
import cn.solnetro.branch.rush.bean.IssueScheme;
import cn.solnetro.branch.rush.bean.NewTestBean;
import cn.solnetro.branch.rush.bean.PreviewReportBean;
import cn.solnetro.branch.rush.bean.QuestionBean;
import cn.solnetro.branch.rush.bean.ReportBean;
import cn.solnetro.branch.rush.bean.TestReportCarInfo;

import com.alibaba.fastjson.JSONObject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * The flags basicInfoDone, checkDone, estimateDone and relatedDone gate submission. Wherever the
 * code sets or clears one, it also paints the matching doneLabel: 0xFF0ED4C1 when the section is
 * done and 0xFF999999 when it is not.
 */
public class InputTestReportActivity extends cn.callalin.android.ui.framework.activity.BaseTitleActivity implements View.OnClickListener {
    private PlateView plateView;
    private SelectCarBrandView carBrandView;
    private TextView plateTimeText;
    private TextView mileageText;
    private EnquiryContentView pcConsultView;
    private EnquiryContentView ciConsultView;
    private FrameLayout carInfoContainer, testQuestionContainer, estimateContainer, relatedContainer, estimateTimeContainer,
            addQuestionContainer, newTestContainer, plateTimeContainer, mileageContainer;
    private TextView doneLabel1, doneLabel2, doneLabel3, doneLabel4;
    private TextView statusLabel1, statusLabel2, statusLabel3, statusLabel4;
    private ImageView statusIcon1, statusIcon2, statusIcon3, statusIcon4;
    private LinearLayout carInfoLayout, questionInfoLayout, photosLayout, timeLayout;
    private LinearLayout questionParent;
    private TextView estimateTimeText;
    private TextView submitButton;
    private RecyclerView newTestList;
    private NewTestAdapter newTestAdapter;

    /**
     * onActivityResult swaps questions for a new list, while newTests is cleared and refilled in
     * place. The adapter keeps its own list, holding the same NewTestBean objects.
     */
    private List<QuestionBean> questions;
    private List<NewTestBean> newTests;

    private long leaveFactoryTime;//出厂时间
    private String mileage;//行驶里程
    /**
     * minDay and maxDay are kept as strings and parsed with Integer.valueOf at submit. The day
     * selector always sets both to the same value; only fillReport can give them different values.
     */
    private String minDay;//预估天数
    private String maxDay;
    /**
     * This is the wheel position restored each time the day selector opens. It starts at 0, so the
     * first opening shows "0" even in the edit flow.
     */
    private int dayIndex;

    /**
     * This holds this so that the anonymous upload callbacks can hand the activity to the nested
     * ImageUploadTask.
     */
    private Activity activity = this;
    private boolean basicInfoDone, checkDone, estimateDone, relatedDone;

    /**
     * A non-null previewReport means the screen edits an existing report. This changes the order
     * id source, adds detectionReportId to the request, and sets the result code on success.
     */
    private PreviewReportBean previewReport;
    private CarInfo carInfoBean;//编辑报告时获取的车辆信息
    private TestReportCarInfo carInfo;//传入的车辆信息
    /**
     * Only fillReport sets this field. It stays 0 when starting from the launch methods, and at
     * submit 0 means the "id" extra is used instead.
     */
    private long detectionOrderId;//检测工单id

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout is added to the framework's fragment container before initViews runs, because
        // every findViewById below looks it up through the activity.
        FrameLayout fragmentContainer = (FrameLayout) findViewById(R.id.ui_framework__fragment_container);
        View root = View.inflate(this, R.layout.activity_input_test_report, null);
        fragmentContainer.addView(root);
        getTitleShadow().setVisibility(View.GONE);

        // The lists and the adapter must exist before initViews, since initViews may call
        // fillReport, which clears and fills them.
        questions = new ArrayList<>();
        newTestAdapter = new NewTestAdapter(this);
        newTests = new ArrayList<>();
        // Both extras are optional. Each one is used only when present, and when both are present,
        // fillReport's values override those from carInfo.
        previewReport = (PreviewReportBean)getIntent().getSerializableExtra("PreviewReportBean");
        carInfo = (TestReportCarInfo) getIntent().getSerializableExtra("carInfo");
        initViews();
    }

    @Override
    protected String getPageTitle() {
        return "录入检测报告";
    }

    private void initViews() {
        plateView = (PlateView) findViewById(R.id.pv_car_no);
        plateTimeContainer = ((FrameLayout) findViewById(R.id.fl_get_plate_time));
        mileageContainer = ((FrameLayout) findViewById(R.id.fl_kli));
        carBrandView = ((SelectCarBrandView) findViewById(R.id.select_car_brand));
        plateTimeText = (TextView) findViewById(R.id.tv_get_plate_time);
        mileageText = ((TextView) findViewById(R.id.tv_kli));
        pcConsultView = (EnquiryContentView) findViewById(R.id.consult_p_c);
        ciConsultView = (EnquiryContentView) findViewById(R.id.consult_c_i);
        questionParent = (LinearLayout) findViewById(R.id.ll_question_parent);


        carInfoContainer = (FrameLayout) findViewById(R.id.fl_car_info);
        testQuestionContainer = (FrameLayout) findViewById(R.id.fl_test_question);
        estimateTimeContainer = (FrameLayout) findViewById(R.id.fl_estimate_time);
        relatedContainer = (FrameLayout) findViewById(R.id.fl_xiangguan);

        estimateTimeText = (TextView) findViewById(R.id.tv_estimate_time);

        doneLabel1 = (TextView) findViewById(R.id.tv_is_done1);
        doneLabel2 = (TextView) findViewById(R.id.tv_is_done2);
        doneLabel3 = (TextView) findViewById(R.id.tv_is_done3);
        doneLabel4 = (TextView) findViewById(R.id.tv_is_done4);

        statusLabel1 = (TextView) findViewById(R.id.tv_status_1);
        statusLabel2 = (TextView) findViewById(R.id.tv_status_2);
        statusLabel3 = (TextView) findViewById(R.id.tv_status_3);
        statusLabel4 = (TextView) findViewById(R.id.tv_status_4);

        statusIcon1 = (ImageView) findViewById(R.id.im_status_1);
        statusIcon2 = (ImageView) findViewById(R.id.im_status_2);
        statusIcon3 = (ImageView) findViewById(R.id.im_status_3);
        statusIcon4 = (ImageView) findViewById(R.id.im_status_4);

        carInfoLayout = (LinearLayout) findViewById(R.id.ll_car_info);
        questionParent = (LinearLayout) findViewById(R.id.ll_question_parent);
        photosLayout = (LinearLayout) findViewById(R.id.ll_photos);

        estimateContainer = (FrameLayout) findViewById(R.id.fl_estimate);
        timeLayout = (LinearLayout) findViewById(R.id.ll_time);

        addQuestionContainer = (FrameLayout) findViewById(R.id.fl_add_question);
        newTestContainer = (FrameLayout) findViewById(R.id.fl_new_test);

        newTestList = (RecyclerView) findViewById(R.id.rv_new_test);
        newTestList.setLayoutManager(new LinearLayoutManager(this));
        newTestList.setAdapter(newTestAdapter);

        questionInfoLayout = (LinearLayout) findViewById(R.id.ll_question_info);

        submitButton = (TextView) findViewById(R.id.tv_submit);

        carInfoContainer.setOnClickListener(this);
        testQuestionContainer.setOnClickListener(this);
        estimateTimeContainer.setOnClickListener(this);
        relatedContainer.setOnClickListener(this);
        estimateContainer.setOnClickListener(this);
        addQuestionContainer.setOnClickListener(this);
        newTestContainer.setOnClickListener(this);
        pcConsultView.setEditTextVisibility(false);
        ciConsultView.setEditTextVisibility(false);
        plateTimeContainer.setOnClickListener(this);
        mileageContainer.setOnClickListener(this);
        submitButton.setOnClickListener(this);

        // The related-photos section counts as done only when both consult views hold at least one
        // image path. For example, 2 photos in one view and 0 in the other gives relatedDone =
        // false. Both views register the same check, so a change in either view re-evaluates it.
        ciConsultView.getHsUpload().setOnAddPhotoListtener(new HorizontalScrollImageUploadView.OnAddPhotoListener() {
            @Override
            public void onPhotosChanged() {
                if (ciConsultView.getNeedUpLoadImagePaths().size() > 0 && pcConsultView.getNeedUpLoadImagePaths().size() > 0) {
                    doneLabel4.setBackgroundColor(0xFF0ED4C1);
                    relatedDone = true;
                }else{
                    relatedDone = false;
                    doneLabel4.setBackgroundColor(0xFF999999);
                }
            }
        });
        pcConsultView.getHsUpload().setOnAddPhotoListtener(new HorizontalScrollImageUploadView.OnAddPhotoListener() {
            @Override
            public void onPhotosChanged() {
                if (ciConsultView.getNeedUpLoadImagePaths().size() > 0 && pcConsultView.getNeedUpLoadImagePaths().size() > 0) {
                    doneLabel4.setBackgroundColor(0xFF0ED4C1);
                    relatedDone = true;
                }else{
                    relatedDone = false;
                    doneLabel4.setBackgroundColor(0xFF999999);
                }
            }
        });
        // CarInfo stores ids as strings, so the long ids are turned into strings here and parsed
        // back with Long.valueOf in submitReport. This block fills the fields but does not set
        // basicInfoDone; that is decided only when refreshBasicInfoState runs after a date or
        // mileage entry.
        if(carInfo != null){
            plateView.setPlate(carInfo.getCarNo());
            CarInfo carInfoInternal = new CarInfo();
            carInfoInternal.setLogo(carInfo.getLogo());
            carInfoInternal.setStyleId(String.valueOf(carInfo.getModelId()));
            carInfoInternal.setStyleName(carInfo.getModelName());
            carInfoInternal.setBrandId(String.valueOf(carInfo.getBrandId()));
            carInfoInternal.setBrandName(carInfo.getBrandName());
            carInfoInternal.setSeriesId(String.valueOf(carInfo.getSeriesId()));
            carInfoInternal.setSeriesName(carInfo.getSeriesName());
            carInfoInternal.setCarNo(carInfo.getCarNo());
            carBrandView.setCarInfo(carInfoInternal);
            // The concatenated brand, series and style name becomes the car type.
            // refreshBasicInfoState only checks that it is non-empty.
            carBrandView.setCarType(carInfoInternal.getBrandName()+carInfoInternal.getSeriesName()+carInfoInternal.getStyleName());
            leaveFactoryTime = carInfo.getLeaveFactoryTime();
            plateTimeText.setText(DateUtils.formatYearMonthDay(carInfo.getLeaveFactoryTime()));
        }
        // fillReport runs after the carInfo block, so in the edit flow the report's car data wins.
        if(previewReport != null){
            fillReport();
        }

    }

    /**
     * Prefills every section from previewReport and marks all four sections done at once, without
     * checking their contents. The question views are built the same way onActivityResult builds
     * them, so a later result from the question screen replaces them cleanly.
     */
    private void fillReport() {
        basicInfoDone = true;
        checkDone = true;
        estimateDone = true;
        relatedDone = true;
        doneLabel1.setBackgroundColor(0xFF0ED4C1);
        doneLabel2.setBackgroundColor(0xFF0ED4C1);
        doneLabel3.setBackgroundColor(0xFF0ED4C1);
        doneLabel4.setBackgroundColor(0xFF0ED4C1);
        //fill car info
        plateView.setPlate(previewReport.getUserCar().getCarNo());
        carInfoBean = new CarInfo();
        carInfoBean.setBrandName(previewReport.getUserCar().getBrandName());
        carInfoBean.setBrandId(String.valueOf(previewReport.getUserCar().getBrandId()));
        carInfoBean.setSeriesName(previewReport.getUserCar().getSeriesName());
        carInfoBean.setSeriesId(String.valueOf(previewReport.getUserCar().getSeriesId()));
        carInfoBean.setStyleName(previewReport.getUserCar().getModelName());
        carInfoBean.setStyleId(String.valueOf(previewReport.getUserCar().getModelId()));
        carInfoBean.setLogo(previewReport.getUserCar().getLogo());
        carBrandView.setCarInfo(carInfoBean);

        carBrandView.setCarType(previewReport.getUserCar().getBrandName()+previewReport.getUserCar().getSeriesName()+previewReport.getUserCar().getModelName());
        plateTimeText.setText(DateUtils.formatYearMonthDay(previewReport.getUserCar().getLeaveFactoryTime()));
        leaveFactoryTime = previewReport.getUserCar().getLeaveFactoryTime();
        //fill estimate
        String estimate = previewReport.getDetectionReport().getPredictMaxDay()+"天";
        estimateTimeText.setText(estimate);
        minDay = String.valueOf(previewReport.getDetectionReport().getPredictMinDay());   
        maxDay = String.valueOf(previewReport.getDetectionReport().getPredictMaxDay());

        mileage = previewReport.getUserCar().getMileage();
        mileageText.setText(mileage+"公里");
        // Clearing first keeps the lists from holding both the report's entries and any earlier
        // ones.
        newTests.clear();
        questions.clear();
        detectionOrderId = previewReport.getDetectionReport().getDetectionOrderId();
        //fill detection services
        for(DetectionService detectionService : previewReport.getDetectionServiceList()){
            NewTestBean bean = new NewTestBean();
            // A status equal to "正常" maps to normal; any other string maps to abnormal.
            // submitReport writes back "正常" or "异常".
            if(detectionService.getStatus().equals("正常")){
                bean.setNormal(true);
            }else{
                bean.setNormal(false);
            }
            bean.setNewTestType(detectionService.getServiceName());
            newTests.add(bean);
        }
        newTestAdapter.setItems(newTests);
        //fill question
        for(IssueScheme issueScheme : previewReport.getIssueSchemeList()){
            QuestionBean questionBean = new QuestionBean();
            questionBean.setQuestionType(issueScheme.getDetectionIssue().getDetectionType());
            // Labels and images arrive as JSON array strings and are parsed into List<String> with
            // fastjson.
            questionBean.setLabels(JSONObject.parseArray(issueScheme.getDetectionIssue().getLabels(),String.class));
            questionBean.setPhotos(JSONObject.parseArray(issueScheme.getDetectionIssue().getImages(),String.class));
            questionBean.setSolutions(issueScheme.getDetectionSchemeList());
            questionBean.setNormal(issueScheme.getDetectionIssue().getStatus().equals("正常"));
            questions.add(questionBean);
        }
        for (int i = 0; i < questions.size(); i++) {
            QuestionItemView item = new QuestionItemView(this);
            QuestionBean bean = questions.get(i);
            // Titles count from 1, so index 0 gives "问题1类型".
            String title = "问题" + (i + 1) + "类型";
            item.setTv_question_title(title);
            item.setTv_question_type(bean.getQuestionType());
            item.setQuestionAdapter(bean.getLabels());
            item.setSolutionAdapter(bean.getSolutions());
            item.setImages(bean.getPhotos());
            questionParent.addView(item);
        }
        // Photos restored from the report are strings that submitReport sorts by their "http"
        // prefix. Those that start with it are kept as they are, not uploaded again.
        pcConsultView.setNeedUpImgList(JSONObject.parseArray(previewReport.getDetectionReport().getMancarImages(),String.class));
        ciConsultView.setNeedUpImgList(JSONObject.parseArray(previewReport.getDetectionReport().getInVehicleImages(), String.class));
    }

    /**
     * On submit, the flags are checked in a fixed order, and only the first missing section is
     * reported in a toast. Any section header taps that match no case fall through to default and
     * do nothing.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_submit:
                if (!basicInfoDone) {
                    DialogUtils.postToast(this, "请完善基本信息");
                    break;
                }
                if (!checkDone) {
                    DialogUtils.postToast(this, "请完善检测信息");
                    break;
                }
                if (!estimateDone) {
                    DialogUtils.postToast(this, "请填写预估维修时间");
                    break;
                }
                if (!relatedDone) {
                    DialogUtils.postToast(this, "请完善相关信息认证");
                    break;
                }
                if (basicInfoDone && checkDone && estimateDone && relatedDone) {
                    submitReport();
                }
                break;
            case R.id.fl_car_info:
                toggleSection(statusLabel1, carInfoLayout, statusIcon1);
                break;
            case R.id.fl_get_plate_time:
                showDatePicker(plateTimeText);
                break;
            case R.id.fl_kli: {
                DialogHelper.showInputDialog(this, "请输入行驶里程(公里)", mileage, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Mileage is reassigned even when the trimmed entry is empty, but the
                        // label then keeps its old text. refreshBasicInfoState reads the label,
                        // not this field.
                        mileage = ((EditText) v).getText().toString().trim();
                        if (!TextUtils.isEmpty(mileage)) {
                            mileageText.setText(mileage + "公里");
                        }
                        refreshBasicInfoState();
                    }
                });
            }
            break;
            case R.id.fl_test_question:
                toggleSection(statusLabel2, questionInfoLayout, statusIcon2);
                break;
            case R.id.fl_add_question:
                // The current questions go to the child screen. onActivityResult reacts when the
                // child finishes with result code 66, whatever the request code.
                Intent intent = new Intent(this, InputQuestionActivity.class);
                intent.putExtra("questions", (Serializable) questions);
                startActivityForResult(intent, 66);
                break;
            case R.id.fl_new_test:
                // The result is handled when the child returns result code 52. The list is read
                // back from the "newTestList" extra.
                Intent newTestIntent = new Intent(this, NewTestActivity.class);
                newTestIntent.putExtra("newTestList", (Serializable) newTests);
                startActivityForResult(newTestIntent, 52);
                break;
            case R.id.fl_estimate_time:
                toggleSection(statusLabel3, timeLayout, statusIcon3);
                break;
            case R.id.fl_estimate:
                showDaySelector();
                break;
            case R.id.fl_xiangguan:
                toggleSection(statusLabel4, photosLayout, statusIcon4);
                break;
            default:
                break;
        }
    }

    /**
     * Offers a whole number of days from 0 to 60 (61 items). The choice becomes both the minimum
     * and the maximum estimate.
     */
    private void showDaySelector() {
        List<String> testList = new ArrayList<>();
        for (int i = 0; i < 61; i++) {
            testList.add("" + i);
        }
        // Any label other than the placeholder "请选择" is taken to end in "天". For example, "5天" is
        // cut to "5" and copied into minDay and maxDay before the dialog opens.
        String day = estimateTimeText.getText().toString().trim();
        if(!day.equals("请选择")){
            day = day.substring(0,day.indexOf("天"));
            minDay = maxDay = day;
        }

        View view = LayoutInflater.from(this).inflate(R.layout.wheel_view, null);
        TextView cancel = (TextView) view.findViewById(R.id.cancel);
        TextView sure = (TextView) view.findViewById(R.id.sure);
        final WheelView wheelView = (WheelView) view.findViewById(R.id.wheel_view_wv);
        wheelView.setOffset(2);
        wheelView.setItems(testList);
        // The wheel opens at the last position chosen in this dialog, not at the value parsed from
        // the label.
        wheelView.setSeletion(dayIndex);

        // The dialog cannot be cancelled, so only the sure and cancel buttons close it. Cancel
        // leaves the estimate and estimateDone unchanged.
        final AlertDialog dialog = new AlertDialog.Builder(this)
                .setView(view)
                .setCancelable(false)
                .show();
        sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The selected item is a digit string from testList, so Integer.valueOf always
                // parses it. For example, "7" is shown as "7天".
                int data = Integer.valueOf(wheelView.getSeletedItem());
                estimateTimeText.setText(data + "天");
                doneLabel3.setBackgroundColor(0xFF0ED4C1);
                estimateDone = true;
                dayIndex = wheelView.getSeletedIndex();
                minDay = maxDay = wheelView.getSeletedItem();
                dialog.dismiss();
            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    /**
     * The dialog's callback receives the picker view. Its getDay() value becomes leaveFactoryTime
     * and is shown formatted in dateView. The basic-info check then sees the label is no longer
     * the "请选择" placeholder.
     */
    private void showDatePicker(final TextView dateView) {
        DialogHelper.showDatePickerDialog(this, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DateTimePickerView dayPicker = (DateTimePickerView) v;
                // leaveFactoryTime is assigned here, from the passed car info and in fillReport; it
                // stays 0 until one of them runs.
                leaveFactoryTime = dayPicker.getDay();
                dateView.setText(DateUtils.formatYearMonthDay(leaveFactoryTime));
                refreshBasicInfoState();
            }
        });
    }

    /**
     * Branches on resultCode alone, so the child screens must finish with 66 or 52 for anything to
     * change. For 66, the question views are removed and rebuilt from the returned list, and an
     * empty list clears checkDone.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == 66) {
            questionParent.removeAllViews();
            questions = (List<QuestionBean>) data.getSerializableExtra("questions");
            if(questions.size() > 0){
                doneLabel2.setBackgroundColor(0xFF0ED4C1);
                checkDone = true;
            }else{
                checkDone = false;
                doneLabel2.setBackgroundColor(0xFF999999);
            }
            Log.e("ReportDebug","questions:" + JsonUtils.toJson(questions));
            for (int i = 0; i < questions.size(); i++) {
                QuestionItemView item = new QuestionItemView(this);
                QuestionBean bean = questions.get(i);
                String title = "问题" + (i + 1) + "类型";
                item.setTv_question_title(title);
                item.setTv_question_type(bean.getQuestionType());
                item.setQuestionAdapter(bean.getLabels());
                item.setSolutionAdapter(bean.getSolutions());
                item.setImages(bean.getPhotos());
                questionParent.addView(item);
            }
        }
        // newTests keeps its identity and is refilled from the returned list. setItems then copies
        // the same bean references into the adapter.
        if (resultCode == 52) {
            newTests.clear();
            newTests.addAll((Collection<? extends NewTestBean>) data.getSerializableExtra("newTestList"));
            newTestAdapter.setItems(newTests);
        }
    }

    /**
     * The section's open or closed state lives only in the label text. "展开" means closed, so a tap
     * shows the layout, relabels it "收起" and uses the lv_jian_1 icon; any other text closes the
     * section. The layout's initial label text therefore decides the first tap's effect.
     */
    private void toggleSection(TextView labelView, LinearLayout layout, ImageView iconView) {
        if (labelView.getText().toString().trim().equals("展开")) {
            layout.setVisibility(View.VISIBLE);
            labelView.setText("收起");
            iconView.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.mipmap.lv_jian_1));

        } else {
            layout.setVisibility(View.GONE);
            labelView.setText("展开");
            iconView.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.mipmap.lv_jian_2));
        }
    }

    /**
     * Starts the screen with only the "id" and "witchCar" extras. With no carInfo or
     * PreviewReportBean, every section starts empty and undone.
     */
    public static void startWithIndex(Activity activity, String evaluationId, int whichCar){
        Intent intent = new Intent(AppConfig.getApplication(), InputTestReportActivity.class);
        intent.putExtra("id", evaluationId);
        intent.putExtra("witchCar", whichCar);
        activity.startActivity(intent);
    }
    /**
     * Passes the order id as the "id" extra, along with the car info that initViews uses to
     * prefill the plate, model and factory date.
     */
    public static void startWithCarInfo(Activity activity,String detectOrderId,TestReportCarInfo carInfo){
        Intent intent = new Intent(AppConfig.getApplication(), InputTestReportActivity.class);
        intent.putExtra("id", detectOrderId);
        intent.putExtra("carInfo", carInfo);
        activity.startActivity(intent);
    }

    /**
     * Basic info is done when the car type is non-empty and the date and mileage labels differ
     * from their placeholder texts, "请选择" and "请输入公里数". These strings must match the layout's
     * defaults. The plate is not part of this check; submitReport checks it separately.
     */
    private void refreshBasicInfoState() {
        if (TextUtils.isEmpty(carBrandView.getCarType())
                || plateTimeText.getText().toString().trim().equals("请选择")
                || mileageText.getText().toString().trim().equals("请输入公里数")) {
            basicInfoDone = false;
            doneLabel1.setBackgroundColor(0xFF999999);
        } else {
            basicInfoDone = true;
            doneLabel1.setBackgroundColor(0xFF0ED4C1);
        }
    }

    /**
     * Runs only after all four done flags pass. It builds the report from the current view state,
     * then chains two photo uploads and the final submit. The button stays disabled from the start
     * of the uploads until one of the steps fails or the screen finishes.
     */
    private void submitReport() {
        if(TextUtils.isEmpty(plateView.getPlate())){
            cn.callalin.android.core.ui.DialogUtils.postToast(this,"请填写车牌号");
            return;
        }
        // The brand view holds the car shown: the one filled from the report in the edit flow, or
        // the one picked since, read at each submit.
        if(carBrandView.getCarInfo() != null){
            carInfoBean = carBrandView.getCarInfo();
        }
        final ReportBean report = new ReportBean();
        // This first assignment is provisional. The one after the detection lists overwrites it: a
        // non-zero detectionOrderId from fillReport wins, and otherwise the "id" extra is parsed
        // again.
        String id = getIntent().getStringExtra("id");
        if(TextUtils.isEmpty(id)){
            report.setDetectionOrderId(previewReport.getDetectionReport().getDetectionOrderId());
        }else{
            Log.e("ReportDebug","id:"+id);
            report.setDetectionOrderId(Long.valueOf(id));
        }
        // detectionReportId is present only in the edit flow.
        if(previewReport != null){
            report.setDetectionReportId(previewReport.getDetectionReport().getId());
        }
        report.setCarNo(plateView.getPlate());
        report.setBrandName(carInfoBean.getBrandName());
        // The ids are the strings built by String.valueOf from longs, or whatever the brand view
        // returns after a new pick, and they are parsed back to long here.
        report.setBrandId(Long.valueOf(carInfoBean.getBrandId()));
        report.setSeriesId(Long.valueOf(carInfoBean.getSeriesId()));
        report.setSeriesName(carInfoBean.getSeriesName());
        report.setModelId(Long.valueOf(carInfoBean.getStyleId()));
        report.setModelName(carInfoBean.getStyleName());
        report.setLogo(carInfoBean.getLogo());
        report.setLeaveFactoryTime(leaveFactoryTime);
        report.setMileage(mileage);
        // estimateDone guarantees that minDay and maxDay were set, either by fillReport or by the
        // day selector.
        report.setPredictMinDay(Integer.valueOf(minDay));
        report.setPredictMaxDay(Integer.valueOf(maxDay));
        List<DetectionIssueSchema> detectionIssueSchemas = new ArrayList<DetectionIssueSchema>();
        // Each QuestionBean becomes a DetectionIssueSchema, with isNormal mapped back to the "正常"
        // or "异常" status string.
        for (QuestionBean question : questions) {
            DetectionIssueSchema schema = new DetectionIssueSchema();
            schema.setDetectionType(question.getQuestionType());
            schema.setImages(question.getPhotos());
            schema.setLabels(question.getLabels());
            if(question.isNormal()){
                schema.setStatus("正常");
            }else{
                schema.setStatus("异常");
            }
            schema.setDetectionSchemeList(question.getSolutions());
            detectionIssueSchemas.add(schema);
        }
        List<DetectionService> detectionServiceList = new ArrayList<DetectionService>();
        for (NewTestBean test : newTests) {
            DetectionService service = new DetectionService();
            if(test.isNormal()){
                service.setStatus("正常");
            }else{
                service.setStatus("异常");
            }
            service.setServiceName(test.getNewTestType());
            detectionServiceList.add(service);
        }
        report.setDetectionServiceList(detectionServiceList);
        report.setDetectionIssueList(detectionIssueSchemas);
        if(detectionOrderId != 0l){
            report.setDetectionOrderId(detectionOrderId);
        }else{
            report.setDetectionOrderId(Long.valueOf(getIntent().getStringExtra("id")));
        }
        // Photo paths starting with "http" are already on the server and are kept. All other paths
        // are local files queued for upload.
        final List<String> mancarImageList = pcConsultView.getNeedUpLoadImagePaths();
        final List<String> startUpMancarImgs = new ArrayList<>();
        final List<String> imgsToBeUpload = new ArrayList<>();
        for (String mancarImg : mancarImageList) {
            if (!mancarImg.startsWith("http")) {//判断此图片路径是否为本地照片
                imgsToBeUpload.add(mancarImg);
            } else {
                startUpMancarImgs.add(mancarImg);
            }
        }
        // Disabling the button keeps repeated taps from starting a second upload chain. Each
        // onError re-enables it, and success finishes the activity instead.
        submitButton.setEnabled(false);
        // The uploads run in sequence: first the photos of pcConsultView, then, inside its
        // callback, those of ciConsultView, and only then SubmitTask. This way both image lists
        // are in the report before it is serialised.
        cn.callalin.android.core.api.async.AsyncExecutor.execute(new ImageUploadTask<Activity>(this, imgsToBeUpload) {
            @Override
            public void onUploaded(List<String> uploadedImgs) {
                DialogHelper.dismissDialog((Activity) getTarget());
                // The list returned by getNeedUpLoadImagePaths is cleared and refilled, with
                // remote paths first and then the uploaded ones. For example, [local A, remote B]
                // becomes [B, uploaded A].
                mancarImageList.clear();
                mancarImageList.addAll(startUpMancarImgs);
                mancarImageList.addAll(uploadedImgs);
                report.setMancarImages(mancarImageList);
                final List<String> inVehicleImgs = ciConsultView.getNeedUpLoadImagePaths();
                final List<String> startUpImgs = new ArrayList<>();
                final List<String> imgs = new ArrayList<>();
                for (String inVehicleImg : inVehicleImgs) {
                    if (inVehicleImg.startsWith("http")) {//判断此图片路径是否为本地照片
                        startUpImgs.add(inVehicleImg);
                    } else {
                        imgs.add(inVehicleImg);
                    }
                }
                cn.callalin.android.core.api.async.AsyncExecutor.execute(new ImageUploadTask<Activity>(activity, imgs) {
                    @Override
                    public void onUploaded(List<String> uploadedImgs) {
                        DialogHelper.dismissDialog((Activity) getTarget());
                        inVehicleImgs.clear();
                        inVehicleImgs.addAll(startUpImgs);
                        inVehicleImgs.addAll(uploadedImgs);
                        report.setInVehicleImages(inVehicleImgs);
                        // The report is turned into JSON at this point, after both image lists are
                        // set. Later changes to report are not sent.
                        cn.callalin.android.core.api.async.AsyncExecutor.execute(new SubmitTask((InputTestReportActivity) activity,JsonUtils.toJson(report)));
                    }

                    @Override
                    public void onError(Exception e) {
                        super.onError(e);
                        submitButton.setEnabled(true);
                    }
                });
            }
            @Override
            public void onError(Exception e) {
                super.onError(e);
                submitButton.setEnabled(true);
            }
        });



    }

    /**
     * Back never closes the screen directly. finish runs only from the confirm dialog's click
     * listener.
     */
    @Override
    public void onBackPressed() {
        DialogHelper.showConfirmDialog(this,"信息尚未保存，是否确认退出？", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                finish();
            }
        });

    }

    /**
     * Shows each NewTestBean with its type and a normal/abnormal radio pair. Because the beans are
     * shared with newTests, a toggle here changes the objects that submitReport reads.
     */
    class NewTestAdapter extends RecyclerView.Adapter {
        private List<NewTestBean> items = new ArrayList();
        private LayoutInflater inflater;

        public NewTestAdapter(Context context) {
            this.inflater = LayoutInflater.from(context);
        }

        /**
         * Copies the entries into the adapter's own list, so a later clear of the caller's list
         * does not empty the adapter.
         */
        public void setItems(List<NewTestBean> items) {
            this.items.clear();
            this.items.addAll(items);
            notifyDataSetChanged();
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            return createItemHolder(viewGroup,i);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewholder, int i) {
            bindItemHolder((NewTestHolder) viewholder,i);
        }

        public NewTestHolder createItemHolder(ViewGroup viewGroup, int i) {
            return new NewTestHolder(this.inflater.inflate(R.layout.item_new_test, viewGroup, false));
        }

        /**
         * Only the normal button has a listener. Checking the abnormal button unchecks it inside
         * the RadioGroup, which fires the listener with false. The listener is attached after
         * check(), so the programmatic check above does not write back into any bean.
         */
        public void bindItemHolder(NewTestHolder newTestHolder, final int position) {
            newTestHolder.typeText.setText(items.get(position).getNewTestType());
            // a reused holder still carries the listener of the item it showed before
            newTestHolder.normalButton.setOnCheckedChangeListener(null);
            if(items.get(position).isNormal()){
                newTestHolder.resultGroup.check(R.id.rb_normal);
            }else{
                newTestHolder.resultGroup.check(R.id.rb_abnormal);
            }
            newTestHolder.normalButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // The position is captured when the holder is bound. A rebind replaces the
                    // listener, so the index matches the item shown.
                    items.get(position).setNormal(isChecked);
                }
            });
        }

        @Override
        public int getItemCount() {
            return this.items.size();
        }

        class NewTestHolder extends RecyclerView.ViewHolder {
            TextView typeText;
            RadioGroup resultGroup;
            RadioButton normalButton;

            public NewTestHolder(View itemView) {
                super(itemView);
                typeText = (TextView) itemView.findViewById(R.id.tv_new_test_type);
                resultGroup = (RadioGroup) itemView.findViewById(R.id.rg_normal_abnormal);
                normalButton = (RadioButton) itemView.findViewById(R.id.rb_normal);
            }
        }
    }

    /**
     * A WeakTask whose target is the activity. onStart and onFinish show and hide the loading
     * dialog around the call, and call sends the report JSON through
     * LabelFetcher.submitDetectionReport.
     */
    private final static class SubmitTask extends cn.callalin.android.core.api.async.WeakTask {
        private String reportJson;
        public SubmitTask(InputTestReportActivity activity, String reportJson) {
            super(activity);
            this.reportJson = reportJson;
            Log.e("ReportDebug","json:"+reportJson);
        }

        @Override
        public void onStart() {
            super.onStart();
            DialogHelper.showLoading((Activity) getTarget());
        }

        @Override
        public void onFinish() {
            super.onFinish();
            DialogHelper.hideLoading((Activity) getTarget());
        }

        @Override
        public Object call() throws ApiException, HttpException, InternalException {
            return submitReport();
        }



        public Boolean submitReport() throws ApiException, HttpException, InternalException{
            return new LabelFetcher().submitDetectionReport(reportJson);
        }

        @Override
        public void onSuccess(Object result) {
            onSubmitSuccess((Boolean)result);
        }

        /**
         * The Boolean result is not checked; any successful call closes the screen. In the edit
         * flow, result code 10 is set first, so the opener's onActivityResult receives it.
         */
        public void onSubmitSuccess(Boolean result) {
            if(((InputTestReportActivity)getTarget()).getIntent().getSerializableExtra("PreviewReportBean")!=null){
                Intent i = new Intent();
                ((InputTestReportActivity)getTarget()).setResult(10, i);
            }
            ((InputTestReportActivity)getTarget()).finish();
        }

        /**
         * ApiException messages are logged, and HttpException messages only for status 500. Every
         * error shows a toast with the message and re-enables the submit button, so the user can
         * try again.
         */
        @Override
        public void onError(Exception e) {
            super.onError(e);
            if(e instanceof ApiException){
                Log.e("ReportDebug",((ApiException)e).getMessage());
            }
            if(e instanceof HttpException && ((HttpException)e).getHttpStatusCode() == 500){
                Log.e("ReportDebug",((HttpException)e).getMessage());
            }
            DialogUtils.postToast((Context)getTarget(),"提交检测报告失败:"+e.getMessage());
            ((InputTestReportActivity)getTarget()).submitButton.setEnabled(true);
        }
    }

}
