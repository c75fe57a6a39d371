/*
 * Container that shows at most one of a loading, error, empty, no-network or content child at a
 * time, driven by setStatus. On construction it reads optional class names for the four state
 * views, builds each by reflection or falls back to a built-in default, adds them full size and
 * starts in the loading state. Any other child added later, such as one declared in XML, is taken
 * by the addView override as the content view. Each state-view setter removes the old view, adds
 * the new one and reapplies the current status.
 */
package cn.callalin.android.select.car.library.widget.loadview;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import java.lang.reflect.Constructor;

import cn.callalin.android.core.utils.LogUtils;
import cn.callalin.android.core.utils.StringUtils;
import cn.callalin.android.select.car.library.R;

public class LoadView extends FrameLayout {

    /**
     * HAS_DATA shows the content view; each other value shows the state view of the same name.
     */
    public enum Status {
        ON_LOADING,
        ERROR,
        NO_DATA,
        HAS_DATA,
        NO_NETWORK
    }

    private RefreshableView loadErrorView;
    private View onLoadingView;
    private View noDataView;
    private RefreshableView noNetworkView;
    private View dataView;

    protected Status status;

    public LoadView(Context context) {
        this(context, null);
    }

    public LoadView(Context context, AttributeSet attrs) {
        this(context, attrs, R.attr.asc__load_view_style);
    }


    public LoadView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttributes(context, attrs, defStyleAttr, 0);
    }

    protected void initAttributes(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.asc__load_view, defStyleAttr, defStyleRes);
        // A missing attribute leaves the name null, which makes the matching create method use its
        // built-in default.
        String loadErrorClassName = array.hasValue(R.styleable.asc__load_view_lev_class_name) ? array.getString(R.styleable.asc__load_view_lev_class_name) : null;
        String onLoadingClassName = array.hasValue(R.styleable.asc__load_view_olv_class_name) ? array.getString(R.styleable.asc__load_view_olv_class_name) : null;
        String noDataClassName = array.hasValue(R.styleable.asc__load_view_ndv_class_name) ? array.getString(R.styleable.asc__load_view_ndv_class_name) : null;
        String noNetworkClassName = array.hasValue(R.styleable.asc__load_view_nnv_class_name) ? array.getString(R.styleable.asc__load_view_nnv_class_name) : null;
        array.recycle();

        // Each field is assigned before its view is added, so the addView override sees it as
        // internal and does not take it as the content view.
        loadErrorView = createLoadErrorView(context, attrs, loadErrorClassName);
        noDataView = createNoDataView(context, attrs, noDataClassName);
        onLoadingView = createOnLoadingView(context, attrs, onLoadingClassName);
        noNetworkView = createNoNetworkView(context, attrs, noNetworkClassName);

        // In a FrameLayout later children draw on top, so the loading view, added last, is
        // topmost.
        addInternalView(loadErrorView.getView());
        addInternalView(noDataView);
        addInternalView(noNetworkView.getView());
        addInternalView(onLoadingView);
        // Children inflated from XML are added after this, so they start hidden until status
        // becomes HAS_DATA.
        setStatus(Status.ON_LOADING);
    }

    protected void addInternalView(View view) {
        addView(view, getInternalViewLayoutParams());
    }

    protected FrameLayout.LayoutParams getInternalViewLayoutParams() {
        return new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
    }

    /**
     * The ViewGroup addView overloads end in this three-argument form, so XML children and
     * setDataView both pass through here. With several outside children, the last one added
     * becomes the data view.
     */
    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        super.addView(child, index, params);
        // Any child that is not one of the internal state views becomes the data view
        if (loadErrorView != child && onLoadingView != child &&
                noNetworkView != child && noDataView != child) {
            dataView = child;
            setStatus(this.status);
        }
    }

    /**
     * Gives each view VISIBLE or GONE by comparing its state with status. With HAS_DATA and no
     * data view yet, nothing is shown.
     */
    public void setStatus(Status status) {
        this.status = status;
        this.onLoadingView.setVisibility(status == Status.ON_LOADING ? VISIBLE : GONE);
        this.loadErrorView.getView().setVisibility(status == Status.ERROR ? VISIBLE : GONE);
        this.noDataView.setVisibility(status == Status.NO_DATA ? VISIBLE : GONE);
        this.noNetworkView.getView().setVisibility(status == Status.NO_NETWORK ? VISIBLE : GONE);
        if (dataView != null) {
            this.dataView.setVisibility(status == Status.HAS_DATA ? VISIBLE : GONE);
        }
    }

    public Status getStatus() {
        return status;
    }

    /**
     * Calls the named class's (Context, AttributeSet) constructor with LoadView's own attrs. An
     * empty name returns null at once; any failure, such as an unknown class or a missing or
     * inaccessible constructor, is logged and also returns null, so the caller falls back to its
     * default.
     */
    private Object createViewInstance(Context context, AttributeSet attrs, String className) {
        if (StringUtils.isNotEmpty(className)) {
            try {
                Class<?> clazz = Class.forName(className);
                Constructor<?> constructor = clazz.getDeclaredConstructor(Context.class, AttributeSet.class);
                return constructor.newInstance(context, attrs);
            } catch (Exception e) {
                LogUtils.error("LoadView", "createLoadErrorView error", e);
            }
        }
        return null;
    }

    protected View createOnLoadingView(Context context, AttributeSet attrs, String className) {
        View view;
        Object viewInstance = createViewInstance(context, attrs, className);
        if (viewInstance != null) {
            view = (View) viewInstance;
        } else {
            // The fallback passes LoadView's attrs to a plain FrameLayout and centres a
            // wrap-content ProgressBar in it.
            FrameLayout container = new FrameLayout(context, attrs);
            view = container;
            ProgressBar pb = new ProgressBar(context);
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
            lp.gravity = Gravity.CENTER;
            container.addView(pb, lp);
        }
        return view;
    }

    protected View createNoDataView(Context context, AttributeSet attrs, String className) {
        Object viewInstance = createViewInstance(context, attrs, className);
        return viewInstance != null ? (View) viewInstance : new NoDataView(context, attrs);
    }

    protected RefreshableView createLoadErrorView(Context context, AttributeSet attrs, String className) {
        Object viewInstance = createViewInstance(context, attrs, className);
        // The cast is outside createViewInstance's error handling, so a configured class that is
        // not a RefreshableView throws ClassCastException here instead of falling back.
        return viewInstance != null ? (RefreshableView) viewInstance : new LoadErrorView(context, attrs);
    }

    protected RefreshableView createNoNetworkView(Context context, AttributeSet attrs, String className) {
        Object viewInstance = createViewInstance(context, attrs, className);
        return viewInstance != null ? (RefreshableView) viewInstance : new NoNetworkView(context, attrs);
    }

    /**
     * Only the error and no-network views get the listener; the no-data view keeps its own.
     */
    public void setOnRefreshListener(RefreshableView.OnRefreshListener listener) {
        getLoadErrorView().setOnRefreshListener(listener);
        getNoNetworkView().setOnRefreshListener(listener);
    }

    public View getOnLoadingView() {
        return onLoadingView;
    }

    public RefreshableView getLoadErrorView() {
        return loadErrorView;
    }

    public View getNoDataView() {
        return noDataView;
    }

    public RefreshableView getNoNetworkView() {
        return noNetworkView;
    }

    public View getDataView() {
        return dataView;
    }

    /**
     * The new view is assigned before addInternalView so the addView override treats it as
     * internal; setStatus then shows or hides it to match the current state.
     */
    public void setLoadErrorView(RefreshableView loadErrorView) {
        if (this.loadErrorView != null) {
            removeView(this.loadErrorView.getView());
        }
        this.loadErrorView = loadErrorView;
        addInternalView(this.loadErrorView.getView());
        setStatus(this.status);
    }

    public void setOnLoadingView(View onLoadingView) {
        if (this.onLoadingView != null) {
            removeView(this.onLoadingView);
        }
        this.onLoadingView = onLoadingView;
        addInternalView(this.onLoadingView);
        setStatus(this.status);
    }

    public void setNoDataView(View noDataView) {
        if (this.noDataView != null) {
            removeView(this.noDataView);
        }
        this.noDataView = noDataView;
        addInternalView(this.noDataView);
        setStatus(this.status);
    }

    public void setNoNetworkView(RefreshableView noNetworkView) {
        if (this.noNetworkView != null) {
            removeView(this.noNetworkView.getView());
        }
        this.noNetworkView = noNetworkView;
        addInternalView(this.noNetworkView.getView());
        setStatus(this.status);
    }

    /**
     * No field is set here: addView reaches the override, which stores the view in dataView
     * because it matches no state view.
     */
    public void setDataView(View view) {
        if (this.dataView != null) {
            removeView(this.dataView);
        }
        addView(view);
        setStatus(this.status);
    }

    /**
     * Acts only when the no-data view implements LoadStateView, as the default NoDataView does;
     * otherwise the message is dropped.
     */
    public void setNoDateMessage(String message) {
        if (this.noDataView instanceof LoadStateView) {
            ((LoadStateView) this.noDataView).setMessage(message);
        }
    }

    /**
     * While content is shown, the data view answers a parent's scroll checks; in every other state
     * the FrameLayout's own answer is used.
     */
    @Override
    public boolean canScrollVertically(int direction) {
        if (status == Status.HAS_DATA && dataView != null) {
            return dataView.canScrollVertically(direction);
        }
        return super.canScrollVertically(direction);
    }
}
