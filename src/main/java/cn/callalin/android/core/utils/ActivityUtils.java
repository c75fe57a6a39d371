package cn.callalin.android.core.utils;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.view.View;

import java.util.List;

import cn.callalin.android.core.config.AppConfig;

/**
 * Activity 相关的小工具
 */
public class ActivityUtils {

    protected ActivityUtils() {
    }

    public static boolean isActivityContext(Context context) {
        return getActivity(context) != null;
    }

    /**
     * View 所在的 Activity；View 的 Context 不含 Activity（如用应用 Context 创建的）时为当前的 Activity
     */
    public static Activity getActivityFromView(View view) {
        Activity activity = view == null ? null : getActivity(view.getContext());
        return activity != null ? activity : AppConfig.getActivity();
    }

    private static Activity getActivity(Context context) {
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }

    /**
     * 回到应用的启动页（清掉其上的页面）
     */
    public static void restartApp(Context context) {
        if (context == null) {
            return;
        }
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        if (intent == null) {
            return;
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * 这是任务中最后一个页面时回到启动页，使关闭后不直接退出应用
     */
    public static void restartIfLastActivity(Activity activity) {
        if (activity != null && activity.isTaskRoot() && !isLauncherActivity(activity)) {
            restartApp(activity);
        }
    }

    private static boolean isLauncherActivity(Activity activity) {
        Intent launch = activity.getPackageManager().getLaunchIntentForPackage(activity.getPackageName());
        return launch != null && launch.getComponent() != null
                && activity.getClass().getName().equals(launch.getComponent().getClassName());
    }

    /**
     * 本应用是否在前台运行
     */
    public static boolean isAppForeground(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = am == null ? null : am.getRunningAppProcesses();
        if (processes == null) {
            return false;
        }
        for (ActivityManager.RunningAppProcessInfo p : processes) {
            if (p.processName.equals(context.getPackageName())) {
                return p.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
            }
        }
        return false;
    }
}
