/*
 * An abstract BroadcastReceiver that holds its referent weakly; getReferent returns null after
 * collection, so subclass onReceive code must check it.
 */
package cn.callalin.android.core.weakref;

import android.content.BroadcastReceiver;

import java.lang.ref.WeakReference;

/**
 * 弱引用Receiver，便于在组件中回收
 */
public abstract class WeakReceiver<T> extends BroadcastReceiver {

    private WeakReference<T> ref = null;

    public WeakReceiver(T referent) {
        ref = new WeakReference<T>(referent);
    }

    protected T getReferent() {
        return ref.get();
    }
}
