// Stand-in for AndroidUtilCode 1.x (com.blankj, not served by Maven Central): AppUtils reads this
// app's label from the package manager.
package com.blankj.utilcode.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

public class AppUtils {

    private AppUtils() {
    }

    /** The app's label, or null when it cannot be read. */
    public static String getAppName(Context context) {
        if (context == null) {
            return null;
        }
        try {
            PackageManager pm = context.getPackageManager();
            ApplicationInfo info = pm.getApplicationInfo(context.getPackageName(), 0);
            CharSequence label = info.loadLabel(pm);
            return label == null ? null : label.toString();
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
