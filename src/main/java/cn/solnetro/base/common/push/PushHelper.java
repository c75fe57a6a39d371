/*
 * Static wrappers over the push library's PushManager for binding an account alias and for adding
 * or removing tags. Null or empty tags are ignored. clearAccount unbinds the alias taken from
 * PushInfo's stored push id.
 */
package cn.solnetro.base.common.push;

import cn.callalin.android.core.utils.LogUtils;
import cn.callalin.android.core.utils.StringUtils;
import cn.solnetro.base.common.bean.PushInfo;

import java.util.List;

public abstract class PushHelper {

    /**
     * 清空
     */
    public static void clearAccount() {
        // The alias passed here is PushInfo's push id, which bindAccount does not write. The id
        // may be reloaded from preferences and may be empty.
        cn.callalin.android.push.PushManager.getInstance().unbindAlias(PushInfo.getPushId());
    }

    /**
     * 设置用户的id或者账号
     */
    public static void bindAccount(String userAccount) {
        // The account is written both to the debug log and to standard output.
        LogUtils.debug("userAccount", userAccount);
        System.out.println("userAccount:" + userAccount);
        cn.callalin.android.push.PushManager.getInstance().bindAlias(userAccount);
    }

    /**
     * 添加到组
     */
    public static void addTag(String pushTag) {
        if (!StringUtils.isEmpty(pushTag)) {
            System.out.println("pushTag:" + pushTag);
            cn.callalin.android.push.PushManager.getInstance().addTag(pushTag);
        }
    }

    /**
     * 从组里移除
     */
    public static void removeTag(String pushTag) {
        if (!StringUtils.isEmpty(pushTag))
            cn.callalin.android.push.PushManager.getInstance().removeTag(pushTag);

    }

    /**
     * 清理不该有的tag
     */
    public static void deleteTag(String pushTag) {
        // Unlike removeTag, this reads the current tags first and removes the tag only if it is
        // present. A null tag list means nothing is removed.
        if (!StringUtils.isEmpty(pushTag)) {
            cn.callalin.android.push.PushManager manager = cn.callalin.android.push.PushManager.getInstance();
            List<String> tags = manager.getTags();
            if (tags != null && tags.contains(pushTag)) {
                manager.removeTag(pushTag);
            }
        }
    }

}
