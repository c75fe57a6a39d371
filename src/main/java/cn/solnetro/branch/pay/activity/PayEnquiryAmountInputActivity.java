/*
 * Opens the pay password entry of an enquiry payment by putting PayPasswordInputFragment into
 * BaseFragmentActivity, with the intent's extras as its arguments. The static sendPasswordRequest
 * sends an intent with the action "getPassword" and a "password" extra through the manager that
 * BroadcastHelper provides.
 */
package cn.solnetro.branch.pay.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import cn.callalin.android.ui.framework.activity.BaseFragmentActivity;
import cn.solnetro.base.common.helper.BroadcastHelper;
import cn.solnetro.base.pay.PayPasswordInputFragment;

import com.umeng.analytics.MobclickAgent;

/**
 * 询价支付页
 */
public class PayEnquiryAmountInputActivity extends BaseFragmentActivity {

    /**
     * Opens the pay password entry of an enquiry. The password comes back on the local action
     * "getPassword", for which the caller registers first.
     */
    public static void launch(Activity activity) {
        activity.startActivity(new Intent(activity, PayEnquiryAmountInputActivity.class));
    }


    /**
     * Sends a fixed "password" extra through BroadcastHelper's manager. Only receivers registered
     * there for "getPassword" get it.
     */
    public static void sendPasswordRequest(Context context) {
        Intent intent = new Intent();
        intent.setAction("getPassword");
        intent.putExtra("password", "xxxx");
        BroadcastHelper.getManager().sendIntent(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The extras from launch() pass straight through as the fragment's arguments; launch
        // itself adds none.
        Fragment fragment = Fragment.instantiate(this, PayPasswordInputFragment.class.getName(), getIntent().getExtras());
        replaceFragment(fragment);
    }

    @Override
    public String getStatName() {
        return "询价支付";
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
