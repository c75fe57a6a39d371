/*
 * Holds the target through a WeakReference so a pending task does not keep it alive, and gives
 * no-op onStart, onError and onFinish so subclasses need only implement call and onSuccess.
 */
package cn.callalin.android.core.api.async;

import cn.callalin.android.core.api.exception.WeakRefLostException;

import java.lang.ref.WeakReference;

/**
 * 通过弱引用持有目标对象的异步任务
 */
public abstract class WeakTask<A, T> implements AsyncCallback<T> {

	private WeakReference<A> target;

	public WeakTask(A a) {
		this.target = new WeakReference<A>(a);
	}

	protected A getTarget() {
		A a = target.get();
		// Throws once the target has been collected; AsyncExecutor catches this exception and
		// skips the callback that asked for the target.
		if (a == null) {
			throw new WeakRefLostException(" a is null ");
		}
		return a;
	}

	@Override
	public void onError(Exception e) {}

	@Override
	public void onStart() {}

	@Override
	public void onFinish() {}

}
