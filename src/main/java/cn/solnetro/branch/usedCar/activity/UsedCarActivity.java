package cn.solnetro.branch.usedCar.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

import cn.callalin.android.ui.framework.activity.BaseTitleActivity;
import cn.solnetro.branch.usedCar.tabs.UsedCarTabFragment;

import com.umeng.analytics.MobclickAgent;

/**
 * 二手车: hosts the used-car tabs (sell form, enquiries, quotes, orders).
 */
public class UsedCarActivity extends BaseTitleActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getTitleShadow().setVisibility(View.GONE);
        Fragment fragment = Fragment.instantiate(this, UsedCarTabFragment.class.getName(), getIntent().getExtras());
        replaceFragment(fragment);
    }

    @Override
    protected String getPageTitle() {
        return "二手车";
    }

    public static void start(Activity activity) {
        activity.startActivity(new Intent(activity, UsedCarActivity.class));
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
