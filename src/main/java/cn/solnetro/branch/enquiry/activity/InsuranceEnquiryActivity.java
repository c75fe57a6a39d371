/*
 * Hosts the insurance enquiry screen: a titled activity with its title shadow hidden that places
 * InsuranceEnquiryFragment as its content, and reports each resume and pause to Umeng analytics.
 */
package cn.solnetro.branch.enquiry.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

import cn.callalin.android.core.config.AppConfig;
import cn.callalin.android.ui.framework.activity.BaseTitleActivity;
import cn.solnetro.branch.insurance.InsuranceEnquiryFragment;

import com.umeng.analytics.MobclickAgent;

/**
 * 保险询价
 *
 */
public class InsuranceEnquiryActivity extends BaseTitleActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getTitleShadow().setVisibility(View.GONE);
        Fragment fragment = Fragment.instantiate(InsuranceEnquiryActivity.this, InsuranceEnquiryFragment.class.getName());
        replaceFragment(fragment);
    }

    @Override
    protected String getPageTitle() {
        return "保险询价";
    }

    /**
     * The activity is started from the application context, which has no task of its own, so
     * FLAG_ACTIVITY_NEW_TASK is required.
     */
    public static void start() {
        Intent intent = new Intent(AppConfig.getApplication(), InsuranceEnquiryActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        AppConfig.getApplication().startActivity(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Paired with MobclickAgent.onPause below, so every resume is reported with a matching
        // pause.
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
}
