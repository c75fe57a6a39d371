/*
 * Reads and writes the friends-list guide flag in a private SharedPreferences file. The file is
 * opened on first use and then cached in a static field.
 */
package cn.callalin.android.message;

import android.content.Context;
import android.content.SharedPreferences;

import cn.callalin.android.core.config.AppConfig;
import cn.callalin.android.core.utils.PreferenceUtils;

public class MessagePrefs {
    private static SharedPreferences prefs;

    private static SharedPreferences getPrefs() {
        if (prefs == null) {
            prefs = AppConfig.getApplication().getSharedPreferences("mercury_pref", Context.MODE_PRIVATE);
        }
        return prefs;
    }

    public static void setFriendsGuideShown(boolean value) {
        SharedPreferences.Editor editor = getPrefs().edit();
        editor.putBoolean("friends_list_guide_shown", value);
        // Saving is handed to PreferenceUtils.applyEditor rather than committed here.
        PreferenceUtils.applyEditor(editor);
    }

    public static boolean isFriendsGuideShown() {
        // Defaults to false, so the guide counts as not shown until setFriendsGuideShown(true) is
        // called.
        return getPrefs().getBoolean("friends_list_guide_shown", false);
    }
}
