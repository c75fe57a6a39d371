/*
 * Finishes groups of activities. An activity whose class was registered as a track target is
 * remembered when it is created. When an activity of a finish-target class is created, every
 * remembered activity that is still alive is finished and the list is emptied. Only creation
 * events are used; the other lifecycle callbacks do nothing.
 */
package cn.solnetro.base.common;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class ActivityFinisher implements Application.ActivityLifecycleCallbacks {

    /**
     * Every finisher made by create is appended here and never removed, which keeps each one
     * reachable for the life of the process.
     */
    private static List<ActivityFinisher> instances = new ArrayList<ActivityFinisher>();

    private List<String> finishNames = new ArrayList<String>();
    private List<String> trackNames = new ArrayList<String>();
    /**
     * Weak references let a tracked activity be collected once it is gone; a cleared reference is
     * skipped when finishing.
     */
    private List<WeakReference<Activity>> trackedActivities = new ArrayList<WeakReference<Activity>>();

    private ActivityFinisher() {
    }


    public static ActivityFinisher create() {
        ActivityFinisher instance = new ActivityFinisher();
        instances.add(instance);
        return instance;
    }

    public ActivityFinisher addFinishTarget(Class<? extends Activity> cls) {
        finishNames.add(cls.getName());
        return this;
    }

    public ActivityFinisher addTrackTarget(Class<? extends Activity> cls) {
        trackNames.add(cls.getName());
        return this;
    }


    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        String className = activity.getClass().getName();
        // Matching is by exact class name, so subclasses of a target do not match. A class listed
        // as both a finish and a track target counts only as a finish target, because this branch
        // is checked first.
        if (finishNames.contains(className)) {
            for (WeakReference<Activity> anActivityReference : trackedActivities) {
                if (anActivityReference.get() != null) {
                    anActivityReference.get().finish();
                }
            }
            // Clearing after the loop also drops stale references, so the next finish target only
            // affects activities tracked after this one.
            trackedActivities.clear();
        } else if (trackNames.contains(className)) {
            trackedActivities.add(new WeakReference<Activity>(activity));
        }
    }

    @Override
    public void onActivityStarted(Activity activity) {

    }

    @Override
    public void onActivityResumed(Activity activity) {

    }

    @Override
    public void onActivityPaused(Activity activity) {

    }

    @Override
    public void onActivityStopped(Activity activity) {

    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

    }

    @Override
    public void onActivityDestroyed(Activity activity) {

    }
}
