/*
 * Base activity that shows one fragment at a time inside a fixed container. onCreate inflates the
 * layout from getLayoutId, which must contain the ui_framework__fragment_container view that
 * replaceFragment targets. When a subclass sets contentFragment, that fragment sees new intents
 * and key presses before the default handling runs.
 */
package cn.callalin.android.ui.framework.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;

import cn.callalin.android.core.config.BaseStatusBarActivity;
import cn.callalin.android.framework.core.R;
import cn.callalin.android.ui.framework.fragment.BaseFragment;

/**
 * 使用Fragment实现的Activity
 *
 */
public abstract class BaseFragmentActivity extends BaseStatusBarActivity {


    /**
     * 主内容
     */
    protected BaseFragment contentFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutId());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (contentFragment != null) {
            contentFragment.handleIntent(intent);
        }
    }


    /**
     * 替换fragment，不加入回退栈
     *
     * @param fragment Fragment对象
     */
    protected void replaceFragment(Fragment fragment) {
        // Keeps the fragment's current arguments and skips the back stack, so Back leaves the
        // screen instead of restoring the previous fragment.
        replaceFragment(fragment, null, false);
    }


    /**
     * 替换fragment
     *
     * @param fragment    Fragment对象
     * @param arguments 参数Bundle
     * @param addToBack   是否加入回退栈
     */
    protected void replaceFragment(Fragment fragment, Bundle arguments, boolean addToBack) {
        if (!isFinishing()) {
            final FragmentTransaction transaction = this.getSupportFragmentManager().beginTransaction();
            // A null Bundle leaves whatever arguments the fragment already has.
            if (arguments != null) {
                fragment.setArguments(arguments);
            }
            transaction.replace(R.id.ui_framework__fragment_container, fragment);
            if (addToBack) {
                transaction.addToBackStack(null);
            }
            // commitAllowingStateLoss lets the commit go through even after the activity state has
            // been saved, at the cost that this change can be lost if the activity is later
            // restored.
            transaction.commitAllowingStateLoss();
        }
    }


    /**
     * 布局文件id
     */
    protected int getLayoutId() {
        return R.layout.ui_framework__activity_base;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The fragment consumes the key when handleKeyEvent returns true; otherwise the activity's
        // default handling runs, such as Back finishing the activity.
        if (contentFragment != null && contentFragment.handleKeyEvent(keyCode, event)) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
