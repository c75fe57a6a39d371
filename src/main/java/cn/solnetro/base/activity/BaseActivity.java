/*
 * Gives every screen that extends it the same setup. onCreate applies the theme, locks portrait,
 * colours the status bar, hides the soft keyboard and registers the activity with an
 * ActivityOperator, which onDestroy unregisters. Both overridden setContentView overloads connect
 * an optional back view and text2 view to the overridable back and secondary callbacks. A subclass
 * gets those clicks just by using the ids in its layout. Small helpers cover toasts, typed view
 * lookup, starting an activity by class and empty-string checks.
 */
package cn.solnetro.base.activity;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.WindowManager;

import cn.callalin.android.core.config.BaseStatusBarActivity;
import cn.callalin.android.core.utils.StringUtils;

import cn.solnetro.base.common.ops.ActivityOperator;

import com.blankj.utilcode.utils.AppUtils;
import com.blankj.utilcode.utils.ToastUtils;
import com.sawa.module.R;

/**
 * 所有Activity的父类
 */
public abstract class BaseActivity extends BaseStatusBarActivity {

    /**
     * Created in onCreate and unregistered in onDestroy, so the registration lasts for the
     * activity's whole life.
     */
    private ActivityOperator lifecycleHelper;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTheme(R.style.AppTheme_NoActionBar);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);//限制横屏
        setStatusBarColor(getResources().getColor(R.color.colorPrimary));
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        lifecycleHelper = new ActivityOperator();
        lifecycleHelper.register(this);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Listeners are bound only after the layout is set, because the lookups in
        // bindClickListeners need the content view to exist.
        bindClickListeners();
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        bindClickListeners();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        lifecycleHelper.unregister(this);
    }

    private void bindClickListeners() {
        View backView = findView(R.id.tv_back);

        // A layout without a back view is allowed: the lookup returns null and nothing is bound.
        if (backView != null) {
            backView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    back(v);
                }
            });
        }

        View secondaryView = findView(android.R.id.text2);

        if (secondaryView != null) {
            secondaryView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    secondary(v);
                }
            });
        }
    }

    /**
     * 弹出一个Toast
     */
    public void showToast(String s) {
        ToastUtils.showShortToast(getApplicationContext(), s);
    }

    public <T extends View> T findView(int id) {
        // Unchecked cast: the caller's target type decides T, so a wrong type fails with a
        // ClassCastException at the caller's assignment, not here.
        return (T) findViewById(id);
    }

    public void openActivity(Class cls) {
        startActivity(new Intent(getApplicationContext(), cls));
    }

    public boolean isBlank(String string) {
        return StringUtils.isEmpty(string);
    }

    /**
     * 点击返回按钮会触发此回调
     */
    public void back(View view) {
        // On API 21 and later, the activity finishes after any shared-element exit transition has
        // run. Older versions just finish.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            finishAfterTransition();
        } else {
            finish();
        }
    }

    /**
     * 点击文字按钮(text2)回调，例如 保存按钮
     */
    public void secondary(View view) {
    }

    @Override
    public String getStatName() {
        // The statistics name is the app name followed by one space.
        return AppUtils.getAppName(getApplicationContext()) + " ";
    }

}
