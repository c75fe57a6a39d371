/*
 * Stores the city code, province code and push id that the server last accepted, in the
 * preferences PreferenceUtils returns for "_push_pref", separate from the "push_preference" file.
 * Getters default to an empty string, so PushManager can compare values without null checks.
 * Setters write through PreferenceUtils.applyEditor.
 */
package cn.callalin.android.push;

import android.content.SharedPreferences;

import cn.callalin.android.core.utils.PreferenceUtils;

public class PushPreferences {

    public static void setCityCode(String cityCode) {
        SharedPreferences.Editor editor = getPreferences().edit();
        editor.putString("city_code", cityCode);
        PreferenceUtils.applyEditor(editor);
    }

    public static String getCityCode() {
        SharedPreferences preferences = getPreferences();
        return preferences.getString("city_code", "");
    }

    public static void setProvinceCode(String provinceCode) {
        SharedPreferences.Editor editor = getPreferences().edit();
        editor.putString("province_code", provinceCode);
        PreferenceUtils.applyEditor(editor);
    }

    public static String getProvinceCode() {
        SharedPreferences preferences = getPreferences();
        return preferences.getString("province_code", "");
    }

    public static void setPushId(String pushId) {
        SharedPreferences.Editor editor = getPreferences().edit();
        editor.putString("push_id", pushId);
        PreferenceUtils.applyEditor(editor);
    }

    public static String getPushId() {
        SharedPreferences preferences = getPreferences();
        return preferences.getString("push_id", "");
    }

    /**
     * Fetched on every call rather than cached.
     */
    private static SharedPreferences getPreferences() {
        return PreferenceUtils.getPreferences("_push_pref");
    }

}
