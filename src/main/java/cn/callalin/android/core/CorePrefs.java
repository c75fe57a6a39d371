package cn.callalin.android.core;

import android.content.Context;
import android.content.SharedPreferences;

import cn.callalin.android.core.config.AppConfig;

/**
 * 框架自身的偏好设置（core_prefs）
 */
public class CorePrefs {

    private static final String NAME = "core_prefs";

    private CorePrefs() {
    }

    private static SharedPreferences prefs() {
        return AppConfig.getApplication().getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    /** 点击事件白名单的版本 */
    public static long getWhiteListVersion() {
        return prefs().getLong("whiteListVersion", 0L);
    }

    public static void setWhiteListVersion(long version) {
        prefs().edit().putLong("whiteListVersion", version).apply();
    }

    /** 点击事件命名（调试）是否开启 */
    public static boolean isClickLogEditMode() {
        return prefs().getBoolean("clickLogEditMode", false);
    }

    public static void setClickLogEditMode(boolean editMode) {
        prefs().edit().putBoolean("clickLogEditMode", editMode).apply();
    }

    /** 上次记录日活的时间（毫秒），没有时为 0 */
    public static long getBaiduLastUpload() {
        return prefs().getLong("baiduLastUpload", 0L);
    }

    public static void setBaiduLastUpload(long time) {
        prefs().edit().putLong("baiduLastUpload", time).apply();
    }
}
