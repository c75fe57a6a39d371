/*
 * Narrows WeakTask to an activity target and treats an activity that is finishing as lost, just
 * like one that has been collected.
 */
package cn.callalin.android.core.api.async;

import cn.callalin.android.core.api.exception.WeakRefLostException;
import cn.callalin.android.core.config.BaseStatusBarActivity;

/**
 * 持有Activity弱引用的任务，Activity正在结束时视为引用丢失
 */
public abstract class ActivityTask<A extends BaseStatusBarActivity, T> extends WeakTask {

    public ActivityTask(A a) {
        super(a);
    }

    protected A getActivity() {
        BaseStatusBarActivity a = (BaseStatusBarActivity) super.getTarget();
        // A collected activity already throws in WeakTask.getTarget; this check adds the finishing
        // case, which AsyncExecutor swallows in the same way.
        if (a.isFinishing()) {
            throw new WeakRefLostException("a is finishing");
        }
        return (A)a;
    }

    @Override
    protected Object getTarget() {
        return getActivity();
    }
}
