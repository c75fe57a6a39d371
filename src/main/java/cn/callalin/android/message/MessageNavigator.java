/*
 * Opens the message module's screens from anywhere in the app and logs a statistics event for each
 * click. Most entry points do nothing while EventStatistics.isClickBlocked is true, but
 * openScanner and openUrl are not gated. Screens started from the application context add
 * FLAG_ACTIVITY_NEW_TASK. openFriendsList instead starts from the current activity and does
 * nothing when there is none.
 */
package cn.callalin.android.message;

import android.app.Activity;
import android.content.Intent;

import cn.callalin.android.core.activity.ActivityRouter;
import cn.callalin.android.core.config.AppConfig;
import cn.callalin.android.framework.core.R;
import cn.callalin.android.message.activity.FriendsListActivity;
import cn.callalin.android.message.barcode.CaptureActivity;
import cn.callalin.android.message.barcode.MyBarcodeActivity;
import cn.callalin.android.message.friend.MessageAddFriendsActivity;
import cn.callalin.android.message.statistics.EventStatistics;

public class MessageNavigator {
    /**
     * 打开添加好友界面
     */
    public static void openAddFriends() {
        if (!EventStatistics.isClickBlocked()) {
            EventStatistics.onEvent(AppConfig.getApplication().getString(R.string.message__nearby));
            Intent intent = new Intent(AppConfig.getApplication(), MessageAddFriendsActivity.class);
            // The application context has no task of its own, so Android requires NEW_TASK when
            // starting an activity from it.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            AppConfig.getApplication().startActivity(intent);
        }
    }

    /**
     * 打开黑名单界面
     */
    public static void openBlacklist() {
        if (!EventStatistics.isClickBlocked()) {
            EventStatistics.onEvent(AppConfig.getApplication().getString(R.string.message__log_click_black));
            // The route goes through openUrl, and its boolean result is ignored, so nothing
            // signals when no handler matches.
            openUrl("http://im.nav.callalin.cn/blacklist");
        }
    }

    /**
     * 打开我的好友
     */
    public static void openFriendsList() {
        if (!EventStatistics.isClickBlocked()) {
            Activity activity = AppConfig.getActivity();
            // The click is logged only when there is an activity to start from.
            if (activity != null) {
                EventStatistics.onEvent(AppConfig.getApplication().getString(R.string.message__log_click_my_friend));
                activity.startActivity(new Intent(activity, FriendsListActivity.class));
            }
        }
    }

    public static void openMyBarcode() {
        if (!EventStatistics.isClickBlocked()) {
            EventStatistics.onEvent(AppConfig.getApplication().getString(R.string.message__log_click_my_code));
            Intent intent = new Intent(AppConfig.getApplication(), MyBarcodeActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // NO_ANIMATION suppresses the window transition when the barcode screen opens.
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            AppConfig.getApplication().startActivity(intent);
        }
    }

    /**
     * 打开条码扫描页面
     */
    public static void openScanner() {
        // Unlike the gated entry points, this one runs even while clicks are blocked.
        EventStatistics.onEvent(AppConfig.getApplication().getString(R.string.message__log_click_scan));
        Intent intent = new Intent(AppConfig.getApplication(), CaptureActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        AppConfig.getApplication().startActivity(intent);
    }

    /**
     * Opens an app route through ActivityRouter; false when no screen handles it.
     */
    public static boolean openUrl(String url) {
        cn.callalin.android.core.activity.UrlRouter.UrlHandler handler = ActivityRouter.findHandler(url);
        Activity activity = AppConfig.getActivity();
        // The current activity is preferred as the start context, with the application as the
        // fallback. handler.start runs, and its result is returned, only when a handler exists.
        return handler != null && handler.start(activity != null ? activity : AppConfig.getApplication(), url);
    }
}
