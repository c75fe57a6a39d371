/*
 * Relaunches the app through its package launch intent when the current task holds a single
 * activity. The count is taken from the activity count of the first running task the system
 * reports.
 */
package cn.solnetro.base.common.helper;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;

public class ActivityHelper extends cn.callalin.android.core.utils.ActivityUtils {


    public static void relaunchApp(Activity activity) {
        activity.startActivity(activity.getPackageManager()
                .getLaunchIntentForPackage(activity.getPackageName()));

    }


    /**
     * Only the first running task is read, and a null entry gives a count of 0.
     */
    public static int getRunningActivityCount(Context context) {
        ActivityManager.RunningTaskInfo runningTaskInfo = ((ActivityManager) context
                .getSystemService(Context.ACTIVITY_SERVICE))
                .getRunningTasks(1).get(0);

        if (runningTaskInfo == null)
            return 0;

        return runningTaskInfo.numActivities;
    }

    public static void restartIfLastActivity(Activity activity) {
        // A count of 1 means the given activity is alone in that task, so the launch activity is
        // started again.
        if (getRunningActivityCount(activity) == 1) {
            relaunchApp(activity);
        }
    }


}
