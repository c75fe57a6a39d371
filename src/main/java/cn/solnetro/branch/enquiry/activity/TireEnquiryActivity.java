package cn.solnetro.branch.enquiry.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

import cn.callalin.android.core.config.AppConfig;
import cn.callalin.android.ui.framework.activity.BaseTitleActivity;
import cn.solnetro.branch.insurance.TireEnquiryFragment;

import com.umeng.analytics.MobclickAgent;

/**
 * 轮胎询价: hosts TireEnquiryFragment.
 */
public class TireEnquiryActivity extends BaseTitleActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getTitleShadow().setVisibility(View.GONE);
        Fragment fragment = Fragment.instantiate(this, TireEnquiryFragment.class.getName(), getIntent().getExtras());
        replaceFragment(fragment);
    }

    @Override
    protected String getPageTitle() {
        return "轮胎询价";
    }

    public static void start() {
        Intent intent = new Intent(AppConfig.getApplication(), TireEnquiryActivity.class);
        // Started from the application context, which has no task of its own.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        AppConfig.getApplication().startActivity(intent);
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
