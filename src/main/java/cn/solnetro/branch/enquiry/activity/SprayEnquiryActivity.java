package cn.solnetro.branch.enquiry.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

import cn.callalin.android.ui.framework.activity.BaseTitleActivity;
import cn.solnetro.branch.enquiry.fragment.SprayOrderFragment;

import com.umeng.analytics.MobclickAgent;

/**
 * 钣喷询价 (self-paid body and paint): hosts SprayOrderFragment.
 */
public class SprayEnquiryActivity extends BaseTitleActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getTitleShadow().setVisibility(View.GONE);
        Fragment fragment = Fragment.instantiate(this, SprayOrderFragment.class.getName(), getIntent().getExtras());
        replaceFragment(fragment);
    }

    @Override
    protected String getPageTitle() {
        return "钣喷询价";
    }

    public static void start(Activity activity) {
        activity.startActivity(new Intent(activity, SprayEnquiryActivity.class));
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
