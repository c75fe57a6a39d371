/*
 * Hosts a screen with a title bar. The base layout holds a TitleView, which gets its text from the
 * subclass's getTitleText, and a container where replaceFragment swaps in fragments. The same
 * title text is used as the statistics page name.
 */
package cn.solnetro.base.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import cn.callalin.android.ui.framework.activity.BaseFragmentActivity;
import cn.solnetro.base.common.view.TitleView;

import com.sawa.module.R;

/**
 * 带标题栏的基类
 */

public abstract class BaseTitleActivity extends BaseFragmentActivity {

    protected TitleView titleView;

    @Override
    public String getStatName() {
        return getTitleText();
    }

    protected abstract String getTitleText();

    // 页面布局
    @Override
    protected int getLayoutId() {
        return R.layout.dh__activity_base_title;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Relies on the parent onCreate having already set the layout from getLayoutId. Otherwise
        // this lookup returns null and setTitle fails.
        titleView = (TitleView) findViewById(R.id.daohe__title);
        titleView.setTitle(getTitleText());
    }

    // 替换内容区域中的Fragment
    @Override
    protected void replaceFragment(Fragment fragment, Bundle args, boolean addToBackStack) {
        // No transaction is started once the activity is finishing.
        if (isFinishing()) {
            return;
        }
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction ft = fragmentManager.beginTransaction();
        if (args != null) {
            fragment.setArguments(args);
        }
        ft.replace(R.id.daohe__container, fragment);
        if (addToBackStack) {
            ft.addToBackStack(null);
        }
        // Allowing state loss lets the commit run even after state has been saved. The cost is
        // that this change may be missing if the activity is restored.
        ft.commitAllowingStateLoss();
    }

}
