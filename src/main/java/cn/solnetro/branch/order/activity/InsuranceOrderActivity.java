package cn.solnetro.branch.order.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

import cn.callalin.android.ui.framework.activity.BaseTitleActivity;
import cn.solnetro.branch.order.insurance.InsuranceOrderFragment;

import com.umeng.analytics.MobclickAgent;

/**
 * 出险下单 (accident-claim order): hosts InsuranceOrderFragment.
 */
public class InsuranceOrderActivity extends BaseTitleActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getTitleShadow().setVisibility(View.GONE);
        Fragment fragment = Fragment.instantiate(this, InsuranceOrderFragment.class.getName(), getIntent().getExtras());
        replaceFragment(fragment);
    }

    @Override
    protected String getPageTitle() {
        return "出险下单";
    }

    public static void start(Activity activity) {
        activity.startActivity(new Intent(activity, InsuranceOrderActivity.class));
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
