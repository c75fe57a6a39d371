/*
 * Hosts the repair and maintenance enquiry screen, placing RepairConsultFragment as content under
 * a title bar with no shadow. onCreate copies the detectionId and carInfo intent extras into
 * fields, and the getters expose them to code holding this activity. Like the insurance screen, it
 * reports each resume and pause to Umeng.
 */
package cn.solnetro.branch.enquiry.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

import cn.callalin.android.core.config.AppConfig;
import cn.callalin.android.ui.framework.activity.BaseTitleActivity;
import cn.solnetro.branch.insurance.RepairConsultFragment;
import cn.solnetro.branch.rush.bean.TestReportCarInfo;

import com.umeng.analytics.MobclickAgent;

/**
 * 维修保养询价页面
 *
 */
public class RepairEnquiryActivity extends BaseTitleActivity {
    @Override
    protected String getPageTitle() {
        return "维修保养询价";
    }

    private String detectionId;
    private TestReportCarInfo carInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getTitleShadow().setVisibility(View.GONE);
        // A missing extra reads as null. start() below sets neither extra, so both fields stay
        // null when the activity is launched through it.
        detectionId = getIntent().getStringExtra("detectionId");
        // The cast must match the Serializable stored under carInfo; any other type throws
        // ClassCastException here.
        carInfo = (TestReportCarInfo) getIntent().getSerializableExtra("carInfo");
        Fragment fragment = Fragment.instantiate(RepairEnquiryActivity.this, RepairConsultFragment.class.getName());
        replaceFragment(fragment);
    }

    public static void start() {
        Intent intent = new Intent(AppConfig.getApplication(), RepairEnquiryActivity.class);
        // The flag is required because the application context, not an activity, starts this
        // activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        AppConfig.getApplication().startActivity(intent);
    }

    public String getDetectionId() {
        return detectionId;
    }

    public TestReportCarInfo getCarInfo() {
        return carInfo;
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

}
