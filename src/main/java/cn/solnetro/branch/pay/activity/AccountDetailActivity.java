/*
 * Shows the account detail page by putting AccountRecordFragment into the titled frame of
 * BaseTitleActivity and hiding the title shadow. The intent's extras become the fragment's
 * arguments, and activity results are handed on to that fragment.
 */
package cn.solnetro.branch.pay.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

import cn.callalin.android.ui.framework.activity.BaseTitleActivity;
import cn.callalin.android.ui.framework.fragment.BaseFragment;
import cn.solnetro.branch.pay.account2.AccountRecordFragment;

import com.umeng.analytics.MobclickAgent;

/**
 * 账户明细
 */
public class AccountDetailActivity extends BaseTitleActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getTitleShadow().setVisibility(View.GONE);    //隐藏标题栏阴影

        // Builds the fragment with the launching intent's extras as its arguments and stores it in
        // the inherited contentFragment field, so onActivityResult can reach it later.
        contentFragment = (BaseFragment) Fragment.instantiate(this, AccountRecordFragment.class.getName(), getIntent().getExtras());
        replaceFragment(contentFragment);   //显示账户明细Fragment
    }


    @Override
    protected String getPageTitle() {
        return "账户明细";
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every request code goes to the hosted fragment, so any screen it starts gets its answer
        // there.
        contentFragment.onActivityResult(requestCode, resultCode, data);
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
