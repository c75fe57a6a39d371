/*
 * A Handler that holds its referent only weakly, so getReferent returns null once the referent is
 * collected and callers must check for that.
 */
package cn.callalin.android.core.weakref;

import android.os.Handler;

import java.lang.ref.WeakReference;

/**
 * 弱引用Handler，便于在组件中回收
 */
public class WeakHandler<T> extends Handler {

    private WeakReference<T> ref = null;

    public WeakHandler(T referent) {
        super();
        this.ref = new WeakReference<T>(referent);
    }

    protected T getReferent() {
        return ref.get();
    }
}
