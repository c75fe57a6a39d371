/*
 * Reads and writes string and boolean values in SharedPreferences files named by the caller. Every
 * public getter and setter first rejects a null or blank file name or key. It then resolves the
 * file through getPreferences, which gives each non-main process its own file name. Writes go
 * through applyEditor, and getters fall back to the default when the stored entry has another
 * type.
 */
package cn.callalin.android.core.utils;

import android.content.Context;
import android.content.SharedPreferences;

import cn.callalin.android.core.config.AppConfig;

public class PreferenceUtils {


    /**
     * Returns defValue when prefName or key is null or whitespace-only, or when the stored entry
     * is not a String and the read throws ClassCastException.
     */
    public static String getString(String prefName, String key, String defValue) {
        if (StringUtils.isEmpty(prefName)
                || StringUtils.isEmpty(key)) {
            return defValue;
        }
        try {
            SharedPreferences prefs = getPreferences(prefName);
            return prefs.getString(key, defValue);
        } catch (ClassCastException e) {
            LogUtils.debug("默认替换", e);
            return defValue;
        }
    }

    /**
     * Same fallback rules as getString, for boolean values.
     */
    public static boolean getBoolean(String prefName, String key, boolean defValue) {
        if (StringUtils.isEmpty(prefName)
                || StringUtils.isEmpty(key)) {
            return defValue;
        }
        try {
            SharedPreferences prefs = getPreferences(prefName);
            return prefs.getBoolean(key, defValue);
        } catch (ClassCastException e) {
            LogUtils.debug("默认替换", e);
            return defValue;
        }
    }

    /**
     * An invalid name or key makes this a silent no-op: nothing is written and the caller gets no
     * signal.
     */
    public static void putString(String prefName, String key, String value) {
        if (StringUtils.isEmpty(prefName)
                || StringUtils.isEmpty(key)) {
            return;
        }
        try {
            SharedPreferences prefs = getPreferences(prefName);
            SharedPreferences.Editor edit = prefs.edit();
            edit.putString(key, value);
            applyEditor(edit);
        } catch (ClassCastException e) {
            LogUtils.debug("默认替换", e);
        }
    }

    public static void putBoolean(String prefName, String key, boolean value) {
        if (StringUtils.isEmpty(prefName)
                || StringUtils.isEmpty(key)) {
            return;
        }
        try {
            SharedPreferences prefs = getPreferences(prefName);
            SharedPreferences.Editor edit = prefs.edit();
            edit.putBoolean(key, value);
            applyEditor(edit);
        } catch (ClassCastException e) {
            LogUtils.debug("默认替换", e);
        }
    }

    /**
     * apply() updates the in-memory preferences at once and writes to disk in the background,
     * without reporting a result.
     */
    public static void applyEditor(SharedPreferences.Editor edit) {
        edit.apply();
    }

    public static SharedPreferences getPreferences(String prefName) {
        prefName = getPreferenceName(prefName);
        return AppConfig.getApplication().getSharedPreferences(prefName, Context.MODE_PRIVATE);
    }

    // Outside the main process, the process suffix is appended so each process uses its own file
    private static String getPreferenceName(String prefName) {
        // Worked example: with package a.b, process a.b:push and prefName settings, the process
        // name becomes ":push", then "_push", giving the file settings_push. A process name that
        // does not start with the package name is appended unchanged.
        if (!ProcessUtils.isMainProcess()) {
            String processName = ProcessUtils.getCurrentProcessName();
            if (!StringUtils.isEmpty(processName)
                    && processName.startsWith(AppConfig.getApplication().getPackageName())) {
                processName = processName.replace(AppConfig.getApplication().getPackageName(), "")
                        .replace(":", "_");
            }
            prefName = prefName + processName;
        }
        return prefName;
    }

}
