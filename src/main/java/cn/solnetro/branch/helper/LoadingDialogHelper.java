package cn.solnetro.branch.helper;

import android.app.Activity;

/**
 * The loading indicator of a screen, under the names some screens use.
 */
public class LoadingDialogHelper {

    public static void show(Activity activity) {
        cn.solnetro.branch.util.DialogHelper.showLoading(activity);
    }

    public static void dismiss(Activity activity) {
        cn.solnetro.branch.util.DialogHelper.hideLoading(activity);
    }
}
