package cn.solnetro.branch.common;

import android.content.Context;

/**
 * The same statistics calls as {@link EventTracker}, under the name some screens use, plus the
 * resume/pause pair of a screen.
 */
public class ClickTracker extends EventTracker {

    public static void trackResume(Context context, String pageName) {
        onPageResume(context, pageName);
    }

    public static void trackPause(Context context, String pageName) {
        onPagePause(context, pageName);
    }
}
