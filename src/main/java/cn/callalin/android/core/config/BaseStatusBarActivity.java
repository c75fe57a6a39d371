package cn.callalin.android.core.config;

import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import java.util.Map;

/**
 * 所有页面的基类：记录当前 Activity（AppConfig.getActivity），状态栏颜色，页面统计，
 * 经 interceptor（ActivityLifecycleDelegate）做注解注入。
 */
public abstract class BaseStatusBarActivity extends AppCompatActivity implements StatProvider {

    /**
     * 生命周期代理；子类可在构造时换成自己的（如 UpdateHelper），否则 onCreate 时使用默认代理
     */
    protected ActivityLifecycleDelegate interceptor;

    private boolean fitsSystemWindow = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppConfig.setActivity(this);
        if (interceptor == null) {
            interceptor = new ActivityLifecycleDelegate(this, this);
        }
        interceptor.injectContent(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();
        AppConfig.setActivity(this);
        interceptor.handleResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        interceptor.handlePause();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        interceptor.handleSaveInstanceState(outState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (interceptor != null) {
            interceptor.handleDestroy();
        }
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        applyFitsSystemWindow();
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        applyFitsSystemWindow();
    }

    /**
     * 页面统计名称，默认为类名
     */
    @Override
    public String getStatName() {
        return getClass().getSimpleName();
    }

    @Override
    public Map<String, Object> getProperties() {
        return null;
    }

    /**
     * 设置状态栏颜色（5.0 及以上）
     */
    public void setStatusBarColor(int color) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(color);
        }
    }

    /**
     * 内容是否为状态栏留出空间；false 时内容延伸到状态栏下
     */
    public void setFitsSystemWindow(boolean fitsSystemWindow) {
        this.fitsSystemWindow = fitsSystemWindow;
        applyFitsSystemWindow();
    }

    private void applyFitsSystemWindow() {
        ViewGroup content = (ViewGroup) findViewById(android.R.id.content);
        if (content != null && content.getChildCount() > 0) {
            View root = content.getChildAt(0);
            root.setFitsSystemWindows(fitsSystemWindow);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH) {
                root.requestApplyInsets();
            } else {
                root.requestFitSystemWindows();
            }
        }
    }
}
