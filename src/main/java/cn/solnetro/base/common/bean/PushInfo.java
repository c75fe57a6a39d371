/*
 * Keeps the push id and push tag in static fields. The id is also written to preferences under
 * group "Login", key "PushId", so getPushId can reload it once the static field is empty. clear
 * blanks the stored id and tag and resets both fields to null.
 */
package cn.solnetro.base.common.bean;

import cn.callalin.android.core.utils.PreferenceUtils;
import cn.solnetro.base.common.helper.MaskUtils;

public class PushInfo {

    private static String pushId = null;
    private static String pushTag = null;

    public static void setPushId(String pushId) {
        PushInfo.pushId = pushId;
        PreferenceUtils.putString("Login", "PushId", pushId);
    }

    /**
     * 获取推送id
     */
    public static String getPushId() {
        // A null or empty cached id triggers a reread. If nothing was saved, the default "" is
        // cached and returned.
        if (MaskUtils.isEmpty(pushId)) {
            pushId = PreferenceUtils.getString("Login", "PushId", "");
        }

        return pushId;
    }

    /**
     * 获取推送的tag
     */
    public static String getPushTag() {
        return pushTag;
    }



    public static void clear() {
        PreferenceUtils.putString("Login", "PushTag", "");
        PreferenceUtils.putString("Login", "PushId", "");
        pushTag = null;
        pushId = null;
    }


}
