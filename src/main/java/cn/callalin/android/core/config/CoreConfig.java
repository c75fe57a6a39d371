package cn.callalin.android.core.config;

import android.app.Application;
import android.content.Context;

/**
 * 框架级入口的简写：应用对象与上下文（即 AppConfig 所持）
 */
public class CoreConfig {

    private CoreConfig() {
    }

    public static Application getApplication() {
        return AppConfig.getApplication();
    }

    public static Context getContext() {
        return AppConfig.getApplication();
    }
}
