/*
 * Collects a car's plate, optional 17-character VIN and brand/series/model for a detection order,
 * then saves them through RushApi on a background task. onCreate reads carInfo, userId and tag
 * from the intent, and bindClickListeners either prefills the form from carInfo or creates an
 * empty TestReportCarInfo, so carInfo is non-null from then on. The plate comes back from
 * PlateActivity through onActivityResult. Save runs the checks in saveCarInfo and then
 * SaveCarInfoTask, whose success calls finishWithResult. There, tag 1 opens TestInfoActivity and
 * any other tag returns result code 12 with the car info.
 */
package cn.solnetro.branch.rush.NewTestReport.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.callalin.android.core.api.async.WeakTask;
import cn.callalin.android.core.api.async.AsyncExecutor;
import cn.callalin.android.core.ui.DialogUtils;
import cn.callalin.android.core.config.AppConfig;
import cn.callalin.android.core.api.exception.ApiException;
import cn.callalin.android.core.api.exception.HttpException;
import cn.callalin.android.core.api.exception.InternalException;
import cn.solnetro.base.order.bean.CarInfo;
import cn.solnetro.branch.R;
import cn.solnetro.branch.common.EventTracker;
import cn.solnetro.branch.common.activity.CommonBaseActivity;
import cn.solnetro.branch.common.activity.PlateActivity;
import cn.solnetro.branch.common.view.SelectCarBrandView;
import cn.solnetro.branch.dialog.DialogHelper;
import cn.solnetro.branch.global.SolneTroApplication;
import cn.solnetro.branch.rush.RushApi;
import cn.solnetro.branch.rush.bean.TestReportCarInfo;

import com.alibaba.fastjson.JSON;
import com.umeng.analytics.MobclickAgent;

/**
 * 添加车辆信息
 */
public class AddCarInfoActivity extends CommonBaseActivity {

    /**
     * Saves the form's car info against a detection order, then closes the screen through
     * finishWithResult. The class is static and reaches the screen only through getTarget().
     */
    private static class SaveCarInfoTask extends WeakTask {
        /**
         * Both values are fixed at construction; call() sends them to generateUserCarInfo, and its
         * Boolean comes back through onSuccess.
         */
        private TestReportCarInfo carInfo;
        private long detectionOrderId;

        @Override
        public void onSuccess(Object result) {
            // The cast relies on call() returning the Boolean from saveCarInfo; the value is never
            // checked, so any return without an exception closes the screen.
            onSaveSuccess((Boolean) result);
        }

        @Override
        public Object call() throws ApiException, HttpException, InternalException {
            return saveCarInfo();
        }

        SaveCarInfoTask(AddCarInfoActivity activity, TestReportCarInfo carInfo, long detectionOrderId) {
            super(activity);
            this.carInfo = carInfo;
            this.detectionOrderId = detectionOrderId;
        }

        @Override
        public void onStart() {
            super.onStart();
            // The waiting dialog opens before the request starts; onSaveSuccess and onError each
            // dismiss it.
            DialogHelper.showWaiting((Activity) getTarget());
        }

        public Boolean saveCarInfo() throws ApiException, HttpException, InternalException {
            return new RushApi().generateUserCarInfo(carInfo, detectionOrderId);
        }

        public void onSaveSuccess(Boolean result) {
            DialogHelper.dismissDialog((Activity) getTarget());
            ((AddCarInfoActivity) getTarget()).finishWithResult();
        }

        @Override
        public void onError(Exception e) {
            super.onError(e);
            DialogHelper.dismissDialog((Activity) getTarget());
            // The exception message is appended to the failure text. The form stays open, so the
            // user can press save again.
            DialogUtils.postToast((Context) getTarget(), "保存车辆信息失败:" + e.getMessage());
        }
    }

    /**
     * Request code for PlateActivity, matched in onActivityResult.
     */
    private static final int REQUEST_SELECT_PLATE = 88;
    /**
     * Used both as the result code set in finishWithResult and as the request code in launch when
     * tag is 2.
     */
    private static final int RESULT_SUCCESS = 12;

    private Activity activity;

    private EditText vinEditText;
    private SelectCarBrandView carBrandView;
    private TextView plateTextView;
    private TestReportCarInfo carInfo;

    /**
     * Read from the intent, defaulting to 0; copied into carInfo on save and sent back in the
     * result intent.
     */
    private Long userId; // 用户ID
    private String vinNo;
    /**
     * Filled only from carInfo or from PlateActivity, never typed; saveCarInfo refuses to save
     * while it is empty.
     */
    private String plateNo;
    /**
     * Taken from the intent, 0 if missing; it selects the branch in finishWithResult.
     */
    private int tag;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_car_info);
        // Kept so the anonymous listeners below have a Context.
        activity = this;
        findView(R.id.fl_plate).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(activity, PlateActivity.class);
                // Passes the current plate under the same key that PlateActivity's result is read
                // from.
                intent.putExtra("PLATE_STR", plateNo);
                startActivityForResult(intent, REQUEST_SELECT_PLATE);
            }
        });
        findView(R.id.tv_save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                saveCarInfo();
            }
        });
        findView(R.id.tv_finish).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        // Null when launch was given a null carInfo; bindClickListeners handles that case.
        carInfo = (TestReportCarInfo) getIntent().getSerializableExtra("carInfo");
        Log.e("GYK", "initViewCarInfo:" + JSON.toJSONString(carInfo));
        userId = getIntent().getLongExtra("userId", 0l);
        tag = getIntent().getIntExtra("tag", 0);
        // Must run after carInfo is read, because it prefills the views from it.
        bindClickListeners();
        ((SolneTroApplication) getApplication()).addActivity(this);
    }

    private void bindClickListeners() {
        carBrandView = (SelectCarBrandView) findView(R.id.sl_car_type);
        plateTextView = (TextView) findView(R.id.tv_plate);
        vinEditText = (EditText) findView(R.id.et_vin);
        carBrandView.setPathView(2);
        if (carInfo != null) {
            plateNo = carInfo.getCarNo();
            // A null VIN becomes an empty string, so the field shows blank and the 17-character
            // check in saveCarInfo is skipped.
            vinNo = carInfo.getVinNo() == null ? "" : carInfo.getVinNo();
            plateTextView.setText(carInfo.getCarNo().trim());
            carBrandView.setCarType(carInfo.getBrandName() + carInfo.getSeriesName() + carInfo.getModelName());
            vinEditText.setText(vinNo);
        } else {
            // A fresh object lets saveCarInfo set fields without null checks.
            carInfo = new TestReportCarInfo();
        }

    }


    /**
     * 保存车辆信息
     */
    private void saveCarInfo() {
        // Only the first failing check shows a toast. The plate is required. The VIN may be empty,
        // but if given it must be exactly 17 characters, so a 16-character entry is rejected. A
        // car type must come from the brand view or from a brand name already in carInfo.
        vinNo = vinEditText.getText().toString().trim();
        if (TextUtils.isEmpty(plateNo)) {
            DialogUtils.postToast(activity,"请先填写车牌号");
        }else if (!TextUtils.isEmpty(vinNo) && vinNo.length() != 17) {
            DialogUtils.postToast(this,"请输入正确的17位车架号");
        }else if (TextUtils.isEmpty(carBrandView.getCarType()) && TextUtils.isEmpty(carInfo.getBrandName())) {
            DialogUtils.postToast(activity,"请先选择车型车系");
        }else {
            // A selection in the brand view replaces carInfo's brand info through setInfo; with no
            // selection, the prefilled brand is kept.
            if (!TextUtils.isEmpty(carBrandView.getCarType())) {
                // This local shadows the field, hence this.carInfo on the next line.
                CarInfo carInfo = carBrandView.getCarInfo();
                this.carInfo.setInfo(carInfo);
            }
            if (!TextUtils.isEmpty(vinNo)) {
                EventTracker.onEvent(this, "ClickFrameNumber", "点击填写车架号", 1); // 统计
            }
            carInfo.setUserId(userId);
            carInfo.setCarNo(plateNo);
            carInfo.setVinNo(vinNo);
            // The order id comes from the intent, 0 when absent.
            AsyncExecutor.execute(new SaveCarInfoTask(this,carInfo,getIntent().getLongExtra("detectionOrderId",0l)));
        }
    }

    private void finishWithResult() {
        if (tag == 1) {
            // With tag 1, the saved car, user and order id are forwarded to TestInfoActivity
            // instead of being returned as a result.
            Intent intent = new Intent(this, TestInfoActivity.class);
            intent.putExtra("carInfo", carInfo);
            intent.putExtra("userId", userId);
            intent.putExtra("detectionOrderId",getIntent().getLongExtra("detectionOrderId",0l));
            startActivity(intent);
        } else {
            Intent intent = new Intent();
            intent.putExtra("userId", userId);
            intent.putExtra("carInfo", carInfo);
            setResult(RESULT_SUCCESS, intent);
        }
        // Both branches close this screen.
        finish();
    }

    public static void launch(Activity activity, TestReportCarInfo carInfo, Long userId,long detectionOrderId, int tag) {
        // The intent is built from the application context; the caller's activity is used only to
        // start it.
        Intent intent = new Intent(AppConfig.getApplication(), AddCarInfoActivity.class);
        intent.putExtra("carInfo", carInfo);
        intent.putExtra("userId", userId);
        intent.putExtra("tag", tag);
        intent.putExtra("detectionOrderId",detectionOrderId);
        // Only tag 2 waits for a result, so the caller sees 12 as both the request code and the
        // result code.
        if (tag == 2) {
            activity.startActivityForResult(intent, RESULT_SUCCESS);
        } else {
            activity.startActivity(intent);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_SELECT_PLATE && data != null) {
            String plate = data.getStringExtra("PLATE_STR");
            // When the picker returns the placeholder text, the current plate is left unchanged.
            if (!plate.equals("添加车牌号")) {
                plateNo = plate.trim();
                plateTextView.setText(plateNo);
            }

        }
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Page timing is tracked under this page name; onPause ends it with the same name.
        MobclickAgent.onPageStart("添加车辆");
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("添加车辆");
        MobclickAgent.onPause(this);
    }
}
