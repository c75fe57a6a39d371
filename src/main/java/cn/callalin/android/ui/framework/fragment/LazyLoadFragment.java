/*
 * Defers a fragment's first data load until its view is posted and shown. onActivityCreated posts
 * a task to the content view that, if still added, inflates view_stub once and calls onPrepareLoad
 * then onLoadData. allowLoad, saved in the bundle across recreation, can hold the load back;
 * setAllowLoad(true) later runs it, and tryLoad repeats it for retries.
 */
package cn.callalin.android.ui.framework.fragment;

import android.os.Bundle;
import android.support.annotation.CallSuper;
import android.view.ViewStub;

import cn.callalin.android.framework.core.R;

/**
 * 尝试将所有需要等待页面应用化展示之后才load的Fragment，都继承自LazyLoadFragment。
 * LazyLoadFragment将会在合适的时机调用 {@link #onLoadData()} 方法，以确保页面已经显示。
 */
public abstract class LazyLoadFragment extends BaseFragment {

    private ViewStub viewStub = null;
    private boolean allowLoad = true;
    /**
     * Set once the view stub has been inflated, so it is inflated at most once per activity
     * creation.
     */
    private boolean loadStarted = false;
    /**
     * Set once onLoadData has been called.
     */
    private boolean lazyLoaded = false;
    private Bundle savedState = null;

    @Override
    public final void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Reset on each activity creation, so a recreated view loads again.
        loadStarted = false;
        lazyLoaded = false;
        this.savedState = savedInstanceState;
        if (savedInstanceState != null) {
            allowLoad = savedInstanceState.getBoolean("allow-load");
        }
        if (canLoad()) {
            // Posting defers the load until the view's message queue runs it, after the current
            // layout pass.
            contentView.post(new Runnable() {
                @Override
                public void run() {
                    // The fragment may be removed before the posted task runs.
                    if (isAdded()) {
                        if (!loadStarted && allowLoad) {
                            loadStarted = true;
                            inflateViewStub(savedState);
                        }
                        if (!lazyLoaded) {
                            // onPrepareLoad runs even when loading is held back, so loading tips
                            // show while waiting.
                            onPrepareLoad();
                            if (allowLoad) {
                                lazyLoaded = true;
                                onLoadData();
                            }
                        }
                    }
                }
            });
        }
    }

    protected boolean canLoad() {
        return viewCreated && isAdded();
    }

    protected void inflateViewStub(Bundle bundle) {
        viewStub = (ViewStub) contentView.findViewById(R.id.view_stub);
        if (viewStub != null) {
            viewStub.inflate();
        }
    }

    /**
     * 预备加载数据
     */
    protected void onPrepareLoad() {

    }

    /**
     * 将会在 {@link BaseFragment#getContentView()} 已经返回非空值之后才会被调用。
     */
    protected abstract void onLoadData();

    /**
     * 尝试调用 {@link #onLoadData()} 加载数据
     */
    @CallSuper
    protected void tryLoad() {
        if (canLoad()) {
            onPrepareLoad();
            if (allowLoad) {
                lazyLoaded = true;
                onLoadData();
            }
        }
    }

    /**
     * 方便子类控制延迟加载的逻辑
     *
     * @param allowLoad 是否允许触发加载
     */
    public final void setAllowLoad(boolean allowLoad) {
        this.allowLoad = allowLoad;
        if (allowLoad) {
            // Only a fragment that has views but has never loaded starts here; an earlier load is
            // not repeated.
            if (!lazyLoaded && viewCreated) {
                initLoad();
                tryLoad();
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
        // Restored in onActivityCreated so a held-back load stays held after recreation.
        bundle.putBoolean("allow-load", allowLoad);
    }

    private void initLoad() {
        if (!loadStarted) {
            loadStarted = true;
            inflateViewStub(savedState);
        }
    }
}
