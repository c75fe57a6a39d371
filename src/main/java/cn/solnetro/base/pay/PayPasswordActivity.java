/*
 * Hosts the pay password screen: launch puts the phone number in the intent, onCreate turns those
 * extras into the arguments of a PayPasswordFragment, and the title bar's right action hands off
 * to that fragment to open the code verification screen. Page start and end are reported to Umeng
 * analytics in onResume and onPause.
 */
package cn.solnetro.base.pay;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import cn.callalin.android.ui.framework.fragment.BaseFragment;
import cn.solnetro.base.activity.BaseTitleActivity;
import cn.solnetro.base.common.helper.ClickTracker;
import cn.solnetro.base.common.view.TitleView;

import com.umeng.analytics.MobclickAgent;

public class PayPasswordActivity extends BaseTitleActivity {
    public static void launch(Context context, String phone) {
        Intent intent = new Intent(context, PayPasswordActivity.class);
        // Android requires FLAG_ACTIVITY_NEW_TASK when an activity is started from a non-Activity
        // context such as an application context.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        intent.putExtra("phone", phone);
        context.startActivity(intent);
    }

    @Override
    protected String getTitleText() {
        return "支付密码";
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // contentFragment is assigned here before setupTitleBar runs, so the right-click handler
        // finds it set.
        contentFragment = (BaseFragment) Fragment.instantiate(this, PayPasswordFragment.class.getName(), getIntent().getExtras());
        replaceFragment(contentFragment);
        setupTitleBar();
    }

    private void setupTitleBar() {
        titleView.setTitle(getTitleText());
        titleView.setRightText("忘记密码");
        titleView.setOnTitleClickListener(new TitleView.OnTitleClickListener() {
            @Override
            public void onBackClick() {
                finish();
            }

            @Override
            public void onRightClick() {
                // The click is tracked before navigation; goToCodeVerification then launches
                // PayPasswordCodeActivity and finishes this activity.
                ClickTracker.trackForgotPassword();
                if (contentFragment != null) {
                    ((PayPasswordFragment) contentFragment).goToCodeVerification();
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        MobclickAgent.onPageStart("支付密码页面");
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
        MobclickAgent.onPageEnd("支付密码页面");
    }
}
