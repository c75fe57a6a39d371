package cn.solnetro.task;

import cn.callalin.android.core.api.exception.WeakRefLostException;

import java.lang.ref.WeakReference;

/**
 * A background job for an object (a view, a screen) it holds only weakly, so the job does not
 * keep it alive; getTarget() throws WeakRefLostException once it is gone.
 */
public abstract class WeakRefRunnable<T> implements Runnable {

    private final WeakReference<T> targetRef;

    public WeakRefRunnable(T target) {
        targetRef = new WeakReference<T>(target);
    }

    public T getTarget() {
        T target = targetRef.get();
        if (target == null) {
            throw new WeakRefLostException();
        }
        return target;
    }
}
