/*
 * Collects a car's diagnosis and hands it on to ReportSummaryActivity. Car details come from the
 * launching intent and can be swapped through a history dialog, which a background task fills with
 * the user's cars. The user picks a result in a bottom sheet, enters mileage in kliEditText and
 * adds question entries through DiagnosisDetailActivity with request code 98. After each of these
 * steps updateNextButton recomputes whether "next" is enabled from resultStatus, the trimmed
 * mileage text and the shared questions list. goToReportSummary rewrites price strings on the
 * abnormal path, then packs everything into the summary intent.
 */
package cn.solnetro.branch.rush.NewTestReport.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.BottomSheetDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.callalin.android.core.api.async.AsyncExecutor;
import cn.callalin.android.core.api.async.WeakTask;
import cn.callalin.android.core.config.AppConfig;
import cn.callalin.android.core.ui.DialogUtils;
import cn.callalin.android.core.utils.PreferenceUtils;
import cn.callalin.android.image.view.CallalinCircleImageView;
import cn.solnetro.branch.R;
import cn.solnetro.branch.util.DialogHelper;
import cn.solnetro.branch.common.EventTracker;
import cn.solnetro.branch.common.activity.CommonBaseActivity;
import cn.solnetro.branch.global.SolneTroApplication;
import cn.solnetro.branch.rush.NewTestReport.View.CarHistoryAdapter;
import cn.solnetro.branch.rush.NewTestReport.View.QuestionAdapter;
import cn.solnetro.branch.rush.RushApi;
import cn.solnetro.branch.rush.bean.QuestionBean;
import cn.solnetro.branch.rush.bean.SolutionBean;
import cn.solnetro.branch.rush.bean.TestReportCarInfo;

import com.umeng.analytics.MobclickAgent;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Screen state lives in these fields and is kept consistent by the click handlers,
 * onActivityResult and the question-change listener, which all end by showing or hiding the list
 * and tip views.
 */
public class TestInfoActivity extends CommonBaseActivity {
    private CallalinCircleImageView logoView;
    private TextView plateView;
    private TextView carTypeView;
    private TextView vinView;
    private TextView resultView;
    private TextView tipView;
    private LinearLayout bottomTipLayout;
    private TextView addDiagnosisBottomView;

    private RecyclerView diagnosisRecycler;
    private EditText kliEditText;
    private TextView showListView;
    /**
     * Only "异常" and "未见异常" are ever assigned; updateNextButton and goToReportSummary branch on
     * exact equality with these strings.
     */
    private String resultStatus = "异常";
    /**
     * Shared by every handler; the adapter's change listener may replace this reference with the
     * adapter's own list, so do not cache it elsewhere.
     */
    private List<QuestionBean> questions;
    private TestReportCarInfo carInfo;
    private QuestionAdapter questionAdapter;
    private TextView carEditView;
    /**
     * Read from the intent with default 0 and forwarded to the car task, the history adapter,
     * AddCarInfoActivity and the summary screen.
     */
    private long detectionOrderId;
    /**
     * Stays null until showHistoryCarDialog runs; each car-edit tap builds a new dialog into this
     * field.
     */
    private AlertDialog historyCarDialog;
    /**
     * Called by taps on showListView only when non-null.
     */
    private ViewClickCallback textClickListener;
    /**
     * When 0, goToReportSummary strips the unit suffix from solution prices; other values leave
     * prices untouched.
     */
    private int priceMode = 0;// 0 代表 元为单位
    /**
     * Refreshed on every edit of kliEditText and returned by getInputText; null before the first
     * edit.
     */
    private String inputText;
    int index = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_test_info);
        questions=new ArrayList<>();

        carEditView = (TextView) findView(R.id.tv_car_in_edit);


        findView(R.id.im_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        carEditView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Disabling the view blocks repeat taps while the load runs; the task re-enables
                // it both on success and in onFinish. A missing "userId" extra defaults to 0 and
                // is sent as the string "0".
                carEditView.setEnabled(false);
                AsyncExecutor.execute(new CarInfoLoadTask(TestInfoActivity.this, getIntent().getLongExtra("userId", 0) + "", detectionOrderId));
            }
        });
        findView(R.id.fl_test_result).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showResultDialog();
            }
        });
        // An empty result only disables the button; none of the styled branches match "", so the
        // background stays as laid out.
        updateNextButton("", "", null);
        findView(R.id.tv_next).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                EventTracker.onEvent(TestInfoActivity.this,"ClickNextStep2","点击下一步（诊断信息）",1);
                goToReportSummary();
            }
        });

        // Both add views share this listener; request code 98 must match the check in
        // onActivityResult. Clearing focus first leaves the mileage field before the detail screen
        // opens.
        View.OnClickListener addDetailListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                kliEditText.clearFocus();
                EventTracker.onEvent(TestInfoActivity.this,"ClickDetails","点击添加详情",1);
                Intent intent = new Intent(TestInfoActivity.this, DiagnosisDetailActivity.class);
                startActivityForResult(intent, 98);
            }
        };

        findView(R.id.tv_add_diagnosis).setOnClickListener(addDetailListener);
        addDiagnosisBottomView = (TextView) findView(R.id.tv_add_diagnosis_bottom);
        addDiagnosisBottomView.setOnClickListener(addDetailListener);
        // Both extras must be read before initViews, because refreshCarInfo there fills the header
        // from carInfo.
        carInfo = (TestReportCarInfo) getIntent().getSerializableExtra("carInfo");
        detectionOrderId = getIntent().getLongExtra("detectionOrderId", 0);
        // The flag defaults to false, so the examples screen opens on every visit until something
        // stores true under this key.
        Boolean isReadExample =PreferenceUtils.getBoolean("GYK","isShowTip",false);
        if (!isReadExample){
            openActivity(ExamplesActivity.class);
        }
        initViews();
        ((SolneTroApplication)getApplication()).addActivity(this);
    }

    private void initViews() {
        logoView = (CallalinCircleImageView) findView(R.id.mv_logo);
        plateView = (TextView) findView(R.id.tv_plate);
        carTypeView = (TextView) findView(R.id.tv_car_type);
        vinView = (TextView) findView(R.id.tv_vin);
        resultView = (TextView) findView(R.id.tv_result);
        tipView = (TextView) findView(R.id.tv_tip);
        kliEditText = (EditText) findView(R.id.et_kli);
        bottomTipLayout = (LinearLayout) findView(R.id.ll_bottom_tip);
        diagnosisRecycler = (RecyclerView) findView(R.id.rv_diagnosis_content);
        showListView = (TextView) findView(R.id.tv_show_list);
        diagnosisRecycler.setHasFixedSize(true);
        // Nested scrolling is off so the list scrolls with its parent rather than on its own.
        diagnosisRecycler.setNestedScrollingEnabled(false);

        // The adapter starts with its own empty list; onActivityResult later hands it copies of
        // questions rather than the shared list.
        questionAdapter = new QuestionAdapter(new ArrayList<QuestionBean>(), this);
        diagnosisRecycler.setLayoutManager(new LinearLayoutManager(this));
        diagnosisRecycler.setAdapter(questionAdapter);
        refreshCarInfo();
        questionAdapter.setChangeListener(new QuestionAdapter.OnQuestionChangeListener() {
            @Override
            public void onQuestionsChanged(List<QuestionBean> question) {
                // An empty list from the adapter returns the screen to the "no entries" layout. A
                // non-empty one becomes the shared questions list, so later adds and edits in
                // onActivityResult work on the adapter's list.
                if (question.size()==0){
                    questions.clear();
                    diagnosisRecycler.setVisibility(View.GONE);
                    bottomTipLayout.setVisibility(View.VISIBLE);
                    addDiagnosisBottomView.setVisibility(View.GONE);
                }else {
                    questions=question;
                    questionAdapter.notifyDataSetChanged();
                }
            }
        });

        showListView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (textClickListener != null) {
                    textClickListener.onTextClick((TextView) view);
                }
            }
        });
        // Only afterTextChanged does work. Each keystroke re-evaluates the next button against the
        // current result and question list.
        kliEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                inputText= kliEditText.getText().toString().trim();
                updateNextButton(resultStatus,inputText,questions);

            }
        });
    }

    /**
     * Builds a new bottom sheet on every tap. Picking either option writes resultStatus, updates
     * the result label and tip views, and re-evaluates the next button.
     */
    private void showResultDialog() {

        final BottomSheetDialog dialog = new BottomSheetDialog(this);

        View view = LayoutInflater.from(this).inflate(R.layout.bottom_dialog_test_result, null);
        FrameLayout normal = (FrameLayout) view.findViewById(R.id.fl_normal);
        FrameLayout abnormal = (FrameLayout) view.findViewById(R.id.fl_abnormal);
        TextView finish = (TextView) view.findViewById(R.id.tv_finish);
        final ImageView im_normal= (ImageView) view.findViewById(R.id.im_normal);
        final ImageView im_abnormal= (ImageView) view.findViewById(R.id.im_abnormal);

        finish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        normal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Choosing the normal result discards all entered questions and hides the list, so
                // the summary receives an empty list.
                resultStatus = "未见异常";
                dialog.dismiss();
                resultView.setText(resultStatus);
                resultView.setTextColor(0xFF33CC33);
                tipView.setVisibility(View.VISIBLE);
                bottomTipLayout.setVisibility(View.GONE);
                addDiagnosisBottomView.setVisibility(View.GONE);
                questions.clear();
                diagnosisRecycler.setVisibility(View.GONE);
                updateNextButton(resultStatus,kliEditText.getText().toString().trim(),questions);

            }
        });
        // Shows the pressed-state image while a finger is down. Returning false lets the click
        // listener above still receive the tap.
        normal.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if (motionEvent.getAction()==MotionEvent.ACTION_UP){
                    im_normal.setVisibility(View.GONE);
                }
                if (motionEvent.getAction()==MotionEvent.ACTION_DOWN){
                    im_normal.setVisibility(View.VISIBLE);
                }
                return false;
            }
        });

        abnormal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Choosing abnormal keeps any existing questions and shows the bottom tip, so
                // switching back and forth does not lose entries made under this result.
                resultStatus = "异常";
                dialog.dismiss();
                resultView.setText(resultStatus);
                resultView.setTextColor(0xFFDD3333);
                tipView.setVisibility(View.GONE);
                bottomTipLayout.setVisibility(View.VISIBLE);
                updateNextButton(resultStatus,kliEditText.getText().toString().trim(),questions);
            }
        });
        abnormal.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if (motionEvent.getAction()==MotionEvent.ACTION_UP){
                    im_abnormal.setVisibility(View.GONE);
                }
                if (motionEvent.getAction()==MotionEvent.ACTION_DOWN){
                    im_abnormal.setVisibility(View.VISIBLE);
                }
                return false;
            }
        });

        dialog.setContentView(view);
        dialog.show();
    }

    private void goToReportSummary() {
        List<QuestionBean> question=new ArrayList<>();
        String mileage = kliEditText.getText().toString().trim();
        // On the normal path the questions list is forwarded without any price processing.
        if (resultStatus.equals("未见异常")) {
            Intent intent = new Intent(this, ReportSummaryActivity.class);
            intent.putExtra("carInfo", carInfo);
            intent.putExtra("reportStatus", resultStatus);
            intent.putExtra("questions", (Serializable) questions);
            intent.putExtra("mileage", mileage);
            intent.putExtra("detectionOrderId", detectionOrderId);
            startActivity(intent);
        }else {
            // Prices are rewritten in place on the shared SolutionBean objects. "未知" becomes "-1"
            // for both bounds, "50000元以上" becomes "-2", and a min ending in "元" removes the last
            // character from both min and max. For example, min "200元" and max "500元" become "200"
            // and "500". A second tap on "next" sees "200", which no longer ends in "元", so the
            // values are left as they are.
            for (int i = 0; i <questions.size(); i++) {
                List<SolutionBean> solutionBeenList=questions.get(i).getSolutions();
                for (SolutionBean solution:solutionBeenList) {
                    String minPrice=solution.getMinPrice();
                    String maxPrice=solution.getMaxPrice();
                    if (priceMode==0){
                        if (minPrice.equals("未知")){
                            maxPrice="-1";
                            minPrice="-1";
                        }else if (minPrice.equals("50000元以上")){
                            maxPrice="-2";
                            minPrice="-2";
                        }else if (minPrice.endsWith("元")){
                            maxPrice=maxPrice.substring(0,maxPrice.length()-1);
                            minPrice=minPrice.substring(0,minPrice.length()-1);
                        }
                        solution.setMaxPrice(maxPrice);
                        solution.setMinPrice(minPrice);
                    }
                }
            }
            Intent intent = new Intent(this, ReportSummaryActivity.class);
            intent.putExtra("carInfo", carInfo);
            intent.putExtra("reportStatus", resultStatus);
            intent.putExtra("questions", (Serializable) questions);
            intent.putExtra("mileage", mileage);
            intent.putExtra("detectionOrderId", detectionOrderId);
            startActivity(intent);

        }

    }

    /**
     * The intent is built on the application context but launched from the given activity. Callers
     * must pass the car, user id and order id that onCreate and the car task read back.
     */
    public static void start(Activity activity, TestReportCarInfo carInfo, long userId, long detectionOrderId) {
        Intent intent = new Intent(AppConfig.getApplication(), TestInfoActivity.class);
        intent.putExtra("carInfo", carInfo);
        intent.putExtra("userId", userId);
        intent.putExtra("detectionOrderId", detectionOrderId);
        activity.startActivity(intent);
    }

    @Override
    public void onBackPressed() {
        // Replaces the default back behaviour: the activity finishes only after the user confirms,
        // and the soft keyboard is then hidden using the decor view's window token.
        DialogHelper.showConfirmDialog(this, "退出诊断信息", "诊断信息正在编辑中，您要退出吗?", "退出", new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
                InputMethodManager manager = ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE));
                if (manager != null)
                    manager.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A position of -1 means a new entry and appends it; any other value replaces that index.
        // For example, position 1 in a two-item list overwrites the second entry.
        if (requestCode==98&&data!=null){
            QuestionBean question= (QuestionBean) data.getSerializableExtra("question");
            int position = data.getIntExtra("position", -1);
            if (position==-1){
                questions.add(question);
            }else {
                questions.set(position,question);
            }
            bottomTipLayout.setVisibility(View.GONE);
            addDiagnosisBottomView.setVisibility(View.VISIBLE);
            diagnosisRecycler.setVisibility(View.VISIBLE);
            // A copy is passed, so the adapter's list and questions stay separate objects until
            // the change listener reassigns questions.
            questionAdapter.replaceQuestions(new ArrayList<QuestionBean>(questions));
            updateNextButton(resultStatus,kliEditText.getText().toString().trim(),questions);
        }

        // Checked separately from the request code, so any returning screen with result 12 and
        // data replaces carInfo. This step expects historyCarDialog to have been created already.
        if (resultCode == 12 && data != null) {
            carInfo = (TestReportCarInfo) data.getSerializableExtra("carInfo");
            if (historyCarDialog.isShowing()) {
                historyCarDialog.dismiss();
            }
            refreshCarInfo();

        }

    }

    /**
     * Requires a non-empty carInfos, since the add button reads the user id from the first car;
     * onCarInfosLoaded only calls this when the list has entries.
     */
    private void showHistoryCarDialog(final List<TestReportCarInfo> carInfos) {
        historyCarDialog = new AlertDialog.Builder(this, R.style.BottomDialog).create();
        View view = LayoutInflater.from(this).inflate(R.layout.bottom_dialog_history_car, null);
        TextView finish = (TextView) view.findViewById(R.id.tv_finish);
        ListView recyclerView= (ListView) view.findViewById(R.id.rv_history_car);
        TextView addCar = (TextView) view.findViewById(R.id.tv_add_car);
        finish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                historyCarDialog.dismiss();
            }
        });

        addCar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                EventTracker.onEvent(TestInfoActivity.this,"ClickAdd","点击新增车辆",1);
                AddCarInfoActivity.launch(TestInfoActivity.this, null, carInfos.get(0).getUserId(), detectionOrderId, 2);
                historyCarDialog.dismiss();
            }
        });

        // The current plate is passed along with the list, which needs carInfo to be set by this
        // point.
        CarHistoryAdapter actionAdapter = new CarHistoryAdapter(carInfos, this, detectionOrderId + "", 0, carInfo.getCarNo());
        actionAdapter.setActionListener(new CarHistoryAdapter.OnCarActionListener() {
            @Override
            public void onAction() {
                historyCarDialog.dismiss();
            }
        });

        recyclerView.setAdapter(actionAdapter);

        // A very large minimum width stretches the content to the widest the bottom dialog window
        // will allow.
        int displayWidth =10000;
        view.setMinimumWidth(displayWidth);
        historyCarDialog.setView(view);
        historyCarDialog.getWindow().setGravity(Gravity.BOTTOM);
        historyCarDialog.getWindow().setWindowAnimations(R.style.BottomDialog_Animation);
        historyCarDialog.show();
        // With more than five cars the height is capped at 60% of the display height, for example
        // 1152 px on a 1920 px display. It is applied after show() because the window attributes
        // are changed once the dialog window exists.
        if (carInfos.size() > 5) {
            Display d = getWindowManager().getDefaultDisplay();
            WindowManager.LayoutParams p = historyCarDialog.getWindow().getAttributes();
            p.height = (int) (d.getHeight() * 0.6);
            historyCarDialog.getWindow().setAttributes(p);
        }

    }

    /**
     * Only dismisses the history dialog when it has been created.
     */
    public void bindClickListeners() {
        if (historyCarDialog != null) {
            historyCarDialog.dismiss();
        }
    }

    /**
     * A null carInfo leaves the header views unchanged. An empty VIN shows the "车架号(暂未填写)"
     * placeholder instead.
     */
    public void refreshCarInfo() {
        if (carInfo != null) {
            logoView.loadFromUrl(carInfo.getLogo(), R.mipmap.dh__ic_dingdan_zhanweitu);
            plateView.setText(carInfo.getCarNo());
            carTypeView.setText(carInfo.getCarType());
            vinView.setText(TextUtils.isEmpty(carInfo.getVinNo()) ? "车架号(暂未填写)" : carInfo.getVinNo());
        }
    }

    /**
     * Only stores the value; call refreshCarInfo afterwards to update the header views.
     */
    public void setCarInfo(TestReportCarInfo carInfo) {
        this.carInfo = carInfo;
    }

    /**
     * "异常" needs non-empty mileage and at least one question. "未见异常" needs only mileage. An empty
     * result just disables the button. For example, "异常" with "12000" and zero questions takes the
     * disabled transparent style. questions may be null only when the result is empty, since the
     * "异常" branches call size().
     */
    public void updateNextButton(String diagnosticsResult, String kmText, List<QuestionBean> questions) {
        TextView nextText = (TextView) findView(R.id.tv_next);
        if (TextUtils.isEmpty(diagnosticsResult)){
            nextText.setEnabled(false);
        }
        if (diagnosticsResult.equals("异常")&&!TextUtils.isEmpty(kmText)&&questions.size()>0){
            nextText.setBackgroundResource(R.drawable.dh__shape_write_r1111_r5_w0);
            nextText.setEnabled(true);
        }else if (diagnosticsResult.equals("异常")&&(TextUtils.isEmpty(kmText)||questions.size()==0)){
            nextText.setBackgroundResource(R.drawable.trans_shape_r5);
            nextText.setEnabled(false);
        }

        if (diagnosticsResult.equals("未见异常")&&!TextUtils.isEmpty(kmText)){
            nextText.setBackgroundResource(R.drawable.dh__shape_write_r1111_r5_w0);
            nextText.setEnabled(true);
        }else if (diagnosticsResult.equals("未见异常")&&TextUtils.isEmpty(kmText)){
            nextText.setBackgroundResource(R.drawable.trans_shape_r5);
            nextText.setEnabled(false);
        }


    }

    public String getInputText() {
        return inputText;
    }

    /**
     * Holds the activity through WeakTask. onStart shows the loading dialog, call queries the
     * user's cars, onSuccess passes the list to onCarInfosLoaded, and onFinish re-enables the car
     * view and hides the loading dialog.
     */
    private static final class CarInfoLoadTask extends WeakTask {

        private String userId;
        private long orderId;

        public CarInfoLoadTask(TestInfoActivity activity, String userId, long orderId) {
            super(activity);
            this.userId = userId;
            this.orderId = orderId;
        }

        @Override
        public void onStart() {
            super.onStart();
            DialogHelper.showLoading((Activity) getTarget());
        }

        @Override
        public Object call() {
            return queryCarInfos();
        }

        public List<TestReportCarInfo> queryCarInfos() {
            RushApi api = new RushApi();
            // A new RushApi is created for every query. The id travels as the string built in
            // onCreate.
            return api.listUserCars(userId, orderId);
        }

        @Override
        public void onSuccess(Object object) {
            onCarInfosLoaded((List<TestReportCarInfo>) object);
        }

        /**
         * An empty result shows a toast instead of the dialog, which keeps showHistoryCarDialog's
         * non-empty precondition.
         */
        public void onCarInfosLoaded(List<TestReportCarInfo> resultList) {
            ((TestInfoActivity) getTarget()).carEditView.setEnabled(true);
            if (resultList.size() == 0) {
                DialogUtils.postToast((Context) getTarget(), "您当前没有车辆信息");
            } else {
                ((TestInfoActivity) getTarget()).showHistoryCarDialog(resultList);
            }
        }

        @Override
        public void onFinish() {
            super.onFinish();
            ((TestInfoActivity) getTarget()).carEditView.setEnabled(true);
            // Always runs after onStart, so the loading dialog shown there is hidden here whether
            // or not the load succeeded.
            DialogHelper.hideLoading((Activity) getTarget());
        }
    }

    /**
     * Callback for taps on showListView, receiving the tapped TextView.
     */
    public interface ViewClickCallback {
        void onTextClick(TextView textView);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The page name used here must match the one in onPageEnd so the analytics start and end
        // events pair up.
        MobclickAgent.onPageStart("诊断信息");
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("诊断信息");
        MobclickAgent.onPause(this);
    }
}
