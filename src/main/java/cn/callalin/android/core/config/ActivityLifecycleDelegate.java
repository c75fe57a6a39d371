package cn.callalin.android.core.config;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import cn.callalin.android.core.annotation.ContentView;
import cn.callalin.android.core.annotation.inject.AnnotationInjector;
import cn.callalin.android.core.annotation.inject.ViewFinder;
import cn.callalin.android.core.utils.LeakTracker;
import cn.callalin.android.core.utils.LogUtils;
import cn.callalin.android.core.utils.StatUtils;
import cn.callalin.android.core.utils.StringUtils;

/**
 * Activity 生命周期的代理：注解注入、页面统计。BaseStatusBarActivity 在各生命周期调用它，
 * 子类（如升级检查）可在此挂接自己的逻辑。
 */
public class ActivityLifecycleDelegate implements ViewFinder {

    protected Activity activity;
    private final StatProvider statProvider;
    private AnnotationInjector injector;
    private boolean injected;

    public ActivityLifecycleDelegate(Activity activity, StatProvider statProvider) {
        this.activity = activity;
        this.statProvider = statProvider;
    }

    @Override
    public View findViewById(int resId) {
        return activity.findViewById(resId);
    }

    /**
     * onCreate 中调用：类上标了 @ContentView 时设置布局并注入 extra、View、点击与 @AfterViews
     */
    public void injectContent(Bundle savedInstanceState) {
        if (activity.getClass().isAnnotationPresent(ContentView.class)) {
            injector = new AnnotationInjector(activity, BaseStatusBarActivity.class, this);
            activity.setContentView(injector.inflateContentView(activity.getLayoutInflater(), null, savedInstanceState));
            injected = true;
            Intent intent = activity.getIntent();
            injector.injectExtras(intent != null ? intent.getExtras() : null);
            injector.injectViews();
            injector.bindClickListeners();
            if (savedInstanceState != null) {
                injector.restoreInstanceState(savedInstanceState);
            }
            injector.invokeAfterViews();
        }
        LeakTracker.track(activity);
    }

    public void handleResume() {
        StatUtils.logPageStart(activity, resolveStatName(), statProvider.getProperties());
    }

    public void handlePause() {
        StatUtils.logPageEnd(activity, resolveStatName(), statProvider.getProperties());
    }

    public void handleSaveInstanceState(Bundle outState) {
        if (injected) {
            injector.saveInstanceState(outState);
        }
    }

    public void handleDestroy() {
    }

    private String resolveStatName() {
        String name = statProvider.getStatName();
        if (StringUtils.isEmpty(name)) {
            name = activity.getClass().getSimpleName() + ":空";
            LogUtils.error("devuser", "此页面没有设置名字:" + name);
        }
        return name;
    }
}
