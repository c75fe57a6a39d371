/*
 * A list widget that wraps a PullToRefreshListView with empty, error, footer and search-header
 * views. It drives pull-down refresh and automatic load-more. onScroll checks how close the last
 * visible row is to the adapter's end; within preLoadCount rows it shows a loading footer and
 * calls LoadMoreListener.onLoadMore. While the loading flag is set, no new request starts. onClick
 * routes taps on the footer, the error/empty views and the search header to load-more, refresh or
 * the header callback.
 */
package cn.callalin.android.ui.widget;

import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.callalin.android.core.config.AppConfig;
import cn.callalin.android.core.utils.LogUtils;
import cn.callalin.android.framework.core.R;
import cn.callalin.android.ui.list.BaseListAdapter;
import cn.callalin.android.ui.widget.pulltorefresh.PullToRefreshBase;
import cn.callalin.android.ui.widget.pulltorefresh.PullToRefreshListView;

public class CommonPullToRefreshListView<T> extends FrameLayout implements View.OnClickListener, AbsListView.OnScrollListener {

    public ListView getListView() {
        return listView;
    }

    public PullToRefreshListView getPullToRefreshListView() {
        return pullToRefreshListView;
    }

    /**
     * PULL_FROM_START enables pull-down refresh; DISABLED turns pulling off entirely.
     */
    public void setPullDown(boolean pullDown) {
        if (pullDown) {
            pullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
            //支持下拉刷新
        } else {
            //不支持下拉刷新
            pullToRefreshListView.setMode(PullToRefreshBase.Mode.DISABLED);
        }
    }

    public static interface SearchHeaderClickListener {
        void onSearchHeaderClick();
    }

    /**
     * onScroll checks canLoadMore before each automatic load; returning false stops
     * scroll-triggered loading.
     */
    public static interface LoadMoreListener {
        void onLoadMore();

        boolean canLoadMore();
    }

    /**
     * When error/empty views are tapped, refresh is preferred over load-more if both listeners are
     * set.
     */
    public static interface RefreshListener {
        void onRefresh();
    }


    private BaseListAdapter<T> adapter;

    private View contentView;

    private ListView listView;

    private RefreshListener refreshListener;
    private LoadMoreListener loadMoreListener;
    private SearchHeaderClickListener searchHeaderClickListener;

    protected PullToRefreshListView pullToRefreshListView;

    private View emptyView;
    private View footerView;
    private View errorView;
    private View searchHeaderView;

    /**
     * With the default 0, the scroll trigger never fires, since an absolute distance is never
     * below 0.
     */
    private int preLoadCount;

    /**
     * Set when a load or refresh starts; blocks duplicate requests from scrolling and taps while
     * true.
     */
    private boolean loading;
    /**
     * True only during finger-driven scrolling; FLING and IDLE clear it, so auto-hide ignores
     * flings.
     */
    private boolean scrolling;
    private int lastFirstPosition;
    private boolean searchHeaderAutoHide;
    private boolean showHeaderData;
    /**
     * Tracks whether footerView is attached, so it is never added or removed twice.
     */
    private boolean footerAdded;

    private Handler handler;

    private AbsListView.OnScrollListener scrollListener;
    private int layoutCount;


    protected CommonPullToRefreshListView() {
        super(null);
    }

    public void setOnSearchHeaderClickListener(SearchHeaderClickListener searchHeaderClickListener) {
        this.searchHeaderClickListener = searchHeaderClickListener;
    }

    /**
     * Runs inline when already on the main looper, so view changes apply at once. From other
     * threads the work is posted to handler and runs later.
     */
    private void runOnUiThread(Runnable runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            handler.post(runnable);
        }
    }

    public void setShowHeaderData(boolean showHeaderData) {
        this.showHeaderData = showHeaderData;
    }

    public void setEmptyImageResID(int imgResource) {

        if (emptyView != null) {
            ((ImageView) emptyView.findViewById(R.id.no_result_image)).setImageResource(imgResource);
        }

    }

    public void setEmptyTextInfo(String text) {

        if (emptyView != null) {
            ((TextView) emptyView.findViewById(R.id.no_result_title)).setText(text);
        }

    }



    public enum RefreshType {
        PULL_DOWN, LOAD_MORE
    }

    public enum FinishType {
        SUCCESS, FAILURE
    }

    public void hideSearchHeader() {
        searchHeaderView.setVisibility(View.GONE);
    }

    @Override
    public void requestLayout() {
        super.requestLayout();
        // Post-increment logs the count before the increment: the first call logs 0.
        if (AppConfig.isDebug()) {
            LogUtils.info("CommonPullToRefreshListView", "requestLayout() : " + (layoutCount++));
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView absListView, int scrollState) {
        if (scrollListener != null) {
            scrollListener.onScrollStateChanged(absListView, scrollState);
        }

        if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {
            scrolling = true;
        } else {
            scrolling = false;
        }

        if (absListView == listView && scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && !hasFooter) {

        }
    }

    @Override
    public void onScroll(AbsListView absListView, int firstVisiblePixel, int n, int totalNumber) {

        // Example: while touch scrolling, the first visible position moving from 3 to 5 hides the
        // header. lastFirstPosition only updates during such scrolls.
        if (scrolling && searchHeaderAutoHide) {
            if (firstVisiblePixel > lastFirstPosition) {
                hideSearchHeader();
            }
            lastFirstPosition = firstVisiblePixel;
        }

        if (scrollListener != null) {
            scrollListener.onScroll(absListView, firstVisiblePixel, n, totalNumber);
        }

        int lastItemPosition = listView.getLastVisiblePosition();
        // Example: with a count of 20 and preLoadCount 3, last visible position 18 gives |18-20| =
        // 2 < 3, so loading starts. Position 17 gives 3, which does not. An attached footer also
        // blocks re-triggering.
        if (!footerAdded && adapter != null && adapter.getCount() > 0 && Math.abs(lastItemPosition - adapter.getCount()) < preLoadCount
                && !loading && (loadMoreListener != null && loadMoreListener.canLoadMore())) {
            // Attaching the footer first sets footerAdded, so later scroll callbacks skip this
            // branch while the load runs.
            updateFooter(true, true, "正在加载...");
            startLoadMore();
        }
    }

    public void setOnScrollListener(AbsListView.OnScrollListener onScrollListener) {
        this.scrollListener = onScrollListener;
    }

    //表明外部是否显示footer view。
    private boolean hasFooter;

    public void setHasFooter(boolean hasFooter) {
        this.hasFooter = hasFooter;

        // Detaching here clears footerAdded, so a later scroll may attach the footer again.
        if (!this.hasFooter && listView != null && listView.getFooterViewsCount() > 0 && footerView != null) {
            listView.removeFooterView(footerView);
            footerAdded = false;
        }

    }

    @Override
    public void onClick(View view) {
        // A footer tap ignores canLoadMore; only the loading flag guards it.
        if (loadMoreListener != null && view == footerView) {
            if (!loading) {
                updateFooter(true, true, "正在加载...");
                startLoadMore();
            }
        }
        if ((view == errorView || view == emptyView) && !loading) {
            if (refreshListener != null) {
                showListView();
                // loading is set before onRefresh, so anything that onRefresh triggers already
                // sees a load in progress.
                loading = true;
                refreshListener.onRefresh();
            } else if (loadMoreListener != null) {
                showListView();
                startLoadMore();
            }
        }
        if (view == searchHeaderView && searchHeaderClickListener != null) {
            searchHeaderClickListener.onSearchHeaderClick();
        }
    }

    /**
     * Every caller checks loadMoreListener for null before calling this.
     */
    private void startLoadMore() {
        loading = true;
        loadMoreListener.onLoadMore();
    }


    /**
     * With add true, the footer is attached once, and its progress bar and text are updated on
     * every call. With add false, it is detached only if attached.
     */
    private void updateFooter(boolean add, boolean showProgressBar, String info) {
        if (add) {
            if (!footerAdded) {
                listView.addFooterView(footerView);
                footerAdded = true;
            }
            footerView.findViewById(R.id.footer_progressbar).setVisibility(showProgressBar ? View.VISIBLE : View.GONE);
            ((TextView) footerView.findViewById(R.id.footer_info)).setText(info);
        } else {
            if (footerAdded) {
                listView.removeFooterView(footerView);
                footerAdded = false;
            }
        }
    }

    public void setPreLoadCount(int preLoadCount) {
        this.preLoadCount = preLoadCount;
    }

    /**
     * Switches the display to contentView, hiding the empty and error views, on the UI thread.
     */
    public void showListView() {
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                setVisibility(View.VISIBLE);
                pullToRefreshListView.setVisibility(View.GONE);
                contentView.setVisibility(View.VISIBLE);
                emptyView.setVisibility(View.GONE);
                errorView.setVisibility(View.GONE);
            }
        });
    }


}
