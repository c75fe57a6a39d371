package cn.solnetro.branch.util;

import android.app.Activity;

/**
 * The "please wait" dialog of a screen (the shared base's waiting dialog).
 */
public class LoadingDialogHelper {

    public static void showWaiting(Activity activity) {
        cn.solnetro.base.common.helper.DialogHelper.showWaiting(activity);
    }

    public static void dismissDialog(Activity activity) {
        cn.solnetro.base.common.helper.DialogHelper.dismissDialog(activity);
    }
}
