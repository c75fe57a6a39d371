/*
 * Lets any code finish or start activities across the app by simple class name. Each registered
 * activity owns an OperateReceiver that listens for one local action, and the static senders
 * broadcast that action with arrays of names. Every receiver compares its own activity's simple
 * name against the arrays and acts only on that activity, so one broadcast can close or launch
 * from many activities at once. The receiver holds its activity weakly, so once the activity is
 * collected it ignores broadcasts.
 */
package cn.solnetro.base.common.ops;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

import cn.callalin.android.core.config.AppConfig;
import cn.callalin.android.core.utils.LogUtils;

import java.lang.ref.WeakReference;
import java.util.Arrays;
import java.util.List;

public class ActivityOperator {

    /**
     * This field is overwritten on each register, so only the most recent receiver can be
     * unregistered through this object.
     */
    private OperateReceiver receiver;

    public  void register(Activity activity) {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("cn.solnetro.branch.ACTION_OPERATE_ACTIVITY");
        receiver=new OperateReceiver(activity);
        LocalBroadcastManager.getInstance(activity).registerReceiver(receiver, intentFilter);
    }


    public  void unregister(Activity activity) {

        // Matching is by simple class name, so a different instance of the same activity class
        // also passes this check.
        WeakReference<Activity> weakReference = receiver.getActivityRef();
        // 需要验证本对象注册的 Activity 与传入的 需要注销的 Activity 是同一个！
        if (weakReference !=null && weakReference.get() != null &&  weakReference.get().getClass()
                .getSimpleName().equals(activity.getClass().getSimpleName())) {
            LocalBroadcastManager.getInstance(activity).unregisterReceiver(receiver);

        }
    }


    /**
     * Finish activities by simple name array.
     *
     * @param simpleNames the simpleNames array
     */
    public static void finishIncluded(String[] simpleNames) {
        // Every registered activity whose simple name is in the array finishes. For example,
        // {"LoginActivity"} closes all registered instances of that class.
        Intent intent = new Intent().setAction("cn.solnetro.branch.ACTION_OPERATE_ACTIVITY");
        intent.putExtra("FINISH_INCLUDE", simpleNames);
        LocalBroadcastManager.getInstance(AppConfig.getApplication()).sendBroadcast(intent);
    }

    public static void finishExcluded(String[] simpleNames) {
        // Selects the other way round: every registered activity not named in the array finishes,
        // and the named ones stay open.
        Intent intent = new Intent().setAction("cn.solnetro.branch.ACTION_OPERATE_ACTIVITY");
        intent.putExtra("FINISH_EXCLUDE", simpleNames);
        LocalBroadcastManager.getInstance(AppConfig.getApplication()).sendBroadcast(intent);
    }

    /**
     * Each registered activity named in the array starts the class named by there, which must be
     * fully qualified. With several matches, the target is started once per match.
     */
    public static  void startIncluded(String[] simpleNames,String there){
        Intent intent = new Intent().setAction("cn.solnetro.branch.ACTION_OPERATE_ACTIVITY");
        intent.putExtra("START_INCLUDE", simpleNames);
        intent.putExtra("START_INCLUDE_TARGET",there);
        LocalBroadcastManager.getInstance(AppConfig.getApplication()).sendBroadcast(intent);
    }


    public static class OperateReceiver extends BroadcastReceiver {
        private WeakReference<Activity> activityRef;

        public WeakReference<Activity> getActivityRef() {
            return activityRef;
        }

        public OperateReceiver(Activity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            // Extras missing from the intent read as null, so one broadcast can carry any mix of
            // the operations. None of the senders here sets START_EXCLUDE.
            String[] FINISH_EXCLUDE = intent.getStringArrayExtra("FINISH_EXCLUDE");
            String[] FINISH_INCLUDE = intent.getStringArrayExtra("FINISH_INCLUDE");

            String[] START_EXCLUDE = intent.getStringArrayExtra("START_EXCLUDE");
            String[] START_INCLUDE = intent.getStringArrayExtra("START_INCLUDE");
            String START_EXCLUDE_TARGET=intent.getStringExtra("START_EXCLUDE_TARGET");
            String START_INCLUDE_TARGET=intent.getStringExtra("START_INCLUDE_TARGET");

            Activity activity = activityRef.get();
            if (activity != null) {
                String activitySimpleName = activity.getClass().getSimpleName();
                LogUtils.debug("activitySimpleName", activitySimpleName);

                // 如果不在排除数组里，则启动
                if (START_EXCLUDE!=null && START_EXCLUDE.length != 0) {
                    List<String> list = Arrays.asList(START_EXCLUDE);
                    if (list.size() != 0 && !list.contains(activitySimpleName)) {
                        try {
                            // A name that cannot be resolved to a class is only logged, and
                            // nothing is started.
                            Class<?> aClass = Class.forName(START_EXCLUDE_TARGET);
                            activity.startActivity(new Intent(activity,aClass));
                        } catch (ClassNotFoundException e) {
                            LogUtils.debug(e.getClass().getSimpleName(), e.getMessage());
                        }

                    }
                }

                // 如果在数组里，则启动
                if (START_INCLUDE!=null && START_INCLUDE.length != 0) {
                    List<String> list = Arrays.asList(START_INCLUDE);
                    if (list.size() != 0 && list.contains(activitySimpleName)) {
                        try {
                            Class<?> aClass = Class.forName(START_INCLUDE_TARGET);
                            activity.startActivity(new Intent(activity,aClass));
                        } catch (ClassNotFoundException e) {
                            LogUtils.debug(e.getClass().getSimpleName(), e.getMessage());
                        }

                    }
                }

                // 如果不在排除数组里，则关闭
                if (FINISH_EXCLUDE != null && FINISH_EXCLUDE.length != 0) {
                    List<String> list = Arrays.asList(FINISH_EXCLUDE);
                    // An activity named in the array stays open, and every other registered
                    // activity finishes.
                    if (list.size() != 0 && !list.contains(activitySimpleName))
                        activity.finish();
                }

                // 如果在数组里，则关闭
                if (FINISH_INCLUDE != null && FINISH_INCLUDE.length != 0) {
                    List<String> list = Arrays.asList(FINISH_INCLUDE);
                    if (list.size() != 0 && list.contains(activitySimpleName))
                        activity.finish();
                }
            }
        }
    }

}
