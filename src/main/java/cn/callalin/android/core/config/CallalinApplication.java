package cn.callalin.android.core.config;

import android.app.Application;

import cn.callalin.android.core.utils.ProcessUtils;

/**
 * 框架的 Application 基类：onCreate 时初始化 AppConfig，再依次调用子类的初始化钩子；
 * 同时作为用户所选城市的提供者（AppConfig.getCityProvider）。
 */
public abstract class CallalinApplication extends Application implements CityProvider {

    @Override
    public void onCreate() {
        super.onCreate();
        AppConfig.init(this);
        initApplication();
        if (ProcessUtils.isMainProcess()) {
            initMainProcess();
        } else {
            initOtherProcess();
        }
    }

    /**
     * 每个进程都做的初始化（第三方 SDK 等）
     */
    protected abstract void initApplication();

    /**
     * 只在主进程做的初始化
     */
    protected abstract void initMainProcess();

    /**
     * 只在其他进程（推送等）做的初始化
     */
    protected abstract void initOtherProcess();
}
