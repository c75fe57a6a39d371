package cn.solnetro.branch.utils;

import android.app.Activity;

import cn.solnetro.branch.global.SolneTroApplication;
import cn.solnetro.branch.util.DialogHelper;

/**
 * The loading indicator of a screen, and the end of an order flow once its order is created.
 */
public class LoadingHelper {

    public static void showLoading(Activity activity) {
        DialogHelper.showLoading(activity);
    }

    public static void hideLoading(Activity activity) {
        DialogHelper.hideLoading(activity);
    }

    /** Closes the screens of the flow that led to the order (see SolneTroApplication). */
    public static void afterOrderCreated(Activity activity) {
        hideLoading(activity);
        if (activity != null && activity.getApplication() instanceof SolneTroApplication) {
            ((SolneTroApplication) activity.getApplication()).onOrderCreated();
        }
    }
}
