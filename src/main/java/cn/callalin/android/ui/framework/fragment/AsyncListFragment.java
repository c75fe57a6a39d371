/*
 * Drives a pull-to-refresh paged list. A PageController is built lazily from the subclass's
 * fetcher, page mode, start page or cursor and page size, and its results come back through
 * fetchCallback into onDataReceived or onDataError. Those handlers merge each page into the
 * adapter's items and toggle the footer "load more" view; an empty or failed first page gets an
 * empty or error view instead. Scroll events reach handleScroll, which calls loadMore at the list
 * end or within the prefetch distance, with lastTotalCount and loadingMore limiting repeat
 * requests. With deferred append, merged items wait in pendingItems until scrolling stops or the
 * bottom is reached.
 */
package cn.callalin.android.ui.framework.fragment;

import android.os.Bundle;
import android.os.Parcelable;
import android.support.design.widget.Snackbar;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import cn.callalin.android.core.utils.ListUtils;
import cn.callalin.android.core.utils.NetworkUtils;
import cn.callalin.android.core.utils.StringUtils;
import cn.callalin.android.core.utils.ToastUtils;
import cn.callalin.android.framework.core.R;
import cn.callalin.android.ui.framework.utils.SnackbarUtils;
import cn.callalin.android.ui.framework.card.ItemListAdapter;
import cn.callalin.android.ui.framework.fetcher.PageController;
import cn.callalin.android.ui.framework.fetcher.PageFetcher;
import cn.callalin.android.ui.framework.fetcher.page.PageModel;
import cn.callalin.android.ui.framework.mvp.BaseModel;
import cn.callalin.android.ui.framework.tips.TipsType;
import cn.callalin.android.ui.framework.tips.helper.EmptyTipsHelper;
import cn.callalin.android.ui.framework.tips.helper.TipsHelper;
import cn.callalin.android.ui.framework.view.CommonListBottomView;
import cn.callalin.android.ui.framework.view.EmptyView;
import cn.callalin.android.ui.widget.pulltorefresh.PullToRefreshBase;

import java.util.ArrayList;
import java.util.List;

public abstract class AsyncListFragment<M extends BaseModel> extends LazyLoadFragment {

    protected PullToRefreshBase<? extends View> refreshView;
    protected CommonListBottomView bottomView;
    protected ItemListAdapter<M> adapter;
    /**
     * Merged list not yet pushed to the adapter in deferred-append mode; null when nothing is
     * waiting.
     */
    private List<M> pendingItems;
    private PageController<M> dataFetcher;
    /**
     * Total item count reported by the scroll listener when load more last fired. A new load needs
     * the count to exceed it; it is reset to 0 on refresh and lowered by one page size after a
     * load-more error.
     */
    private int lastTotalCount;
    /**
     * Set only by the deferred prefetch branch and cleared by either result handler; it stops the
     * deferred bottom branch from requesting again while a prefetch is pending.
     */
    private boolean loadingMore;
    /**
     * True from a pull gesture until a result handler ends the refresh animation; extra pulls are
     * ignored meanwhile.
     */
    private boolean refreshing;
    /**
     * True while the list is not idle; in deferred mode it decides whether a later page may be
     * shown at once.
     */
    private boolean scrolling;
    /**
     * Set after a non-first page fails; restoreLoadMoreView clears it once the user scrolls away
     * from the end.
     */
    private boolean loadMoreError;
    /**
     * Set by hideLoadMore so the next showLoadMore reapplies the loading tips.
     */
    private boolean bottomHidden;
    /**
     * Saved list scroll state, applied once after the first data arrives.
     */
    private Parcelable listState;
    /**
     * Replaced by getPageMode() in buildFetcher; CURSOR only applies before the fetcher exists.
     */
    private PageModel.PageMode pageMode = PageModel.PageMode.CURSOR; // 默认使用游标模式
    /**
     * Derived from whether the last non-empty page was full.
     */
    private boolean hasMore = true;

    private PageFetcher.PageCallback<M> fetchCallback = new PageFetcher.PageCallback<M>() {
        @Override
        public void onSuccess(PageModel pageModel, List<M> dataList) {
            onDataReceived(pageModel, dataList);
        }

        @Override
        public void onError(PageModel pageModel) {
            onDataError(pageModel);
        }
    };

    private AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            // AbsListView reports 0 for idle and 1 for touch scroll; a fling counts as scrolling
            // but not as a touch scroll.
            onScrollStateChange(scrollState == 0, 1 == scrollState);
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            handleScroll(firstVisibleItem, visibleItemCount, totalItemCount);
        }
    };

    @Override
    protected int getLayoutResId() {
        return R.layout.ui_framework__fragment_base_async_list;
    }

    @Override
    protected void initViews(View view, Bundle savedInstanceState) {
        // Unchecked cast: the layout must hold a PullToRefreshBase under this id.
        refreshView = (PullToRefreshBase<? extends View>) view.findViewById(R.id.common_fragment_listview);
        // Only pull-down refresh is enabled; further pages come from scrolling, not from pulling
        // up.
        refreshView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        refreshView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase refreshView) {
                // Further pulls are ignored until onDataReceived or onDataError clears refreshing.
                if (!refreshing) {
                    refreshing = true;
                    refreshData();
                }
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase refreshView) {
            }
        });
        // The footer is inflated and set to the loading tips before the adapter exists so
        // setupListView can attach it.
        bottomView = CommonListBottomView.inflate(view.getContext());
        showLoadMoreTips(bottomView.getBottomView());
        adapter = createAdapter();
        // setupListView further requires an AbsListView; without one there is no adapter binding
        // or scroll listener.
        if (refreshView.getRefreshableView() != null) {
            setupListView();
            scrolling = false;
            loadingMore = false;
        }
    }

    /**
     * 初始化"加载更多"状态
     */
    protected void showLoadMoreTips(View bottomView) {
        TipsHelper.showTips(bottomView, TipsType.LOADING_MORE);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 还原ListView状态
        if (savedInstanceState != null && shouldRestoreState()) {
            // State is restored only when the subclass opts in; otherwise it is cleared so no
            // stale position is applied.
            this.listState = savedInstanceState.getParcelable("wanda.feifan.intent.extra.LIST_STATE");
        } else {
            this.listState = null;
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // 保存ListView状态
        if (outState != null && refreshView != null && getListView() != null) {
            // getListView being non-null guarantees the view is a ListView, so the cast holds.
            Parcelable listViewState = ((AbsListView) this.getRefreshableView()).onSaveInstanceState();
            outState.putParcelable("wanda.feifan.intent.extra.LIST_STATE", listViewState);
        }
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onPrepareLoad() {
        // Runs before every load, from LazyLoadFragment's first load and from tryLoad retries.
        EmptyTipsHelper.hideEmptyTips(refreshView);
        TipsHelper.showTips(refreshView, TipsType.LOADING);
    }

    @Override
    protected void onLoadData() {
        // Unlike refreshData, this does not reset the start position first; on the first load the
        // position comes from buildFetcher.
        getFetcher().refresh();
    }

    /**
     * 获取PageController实例
     *
     * @return PageController
     */
    protected PageController<M> getFetcher() {
        // Built once on first use, so the subclass hooks read by buildFetcher must be ready by the
        // first load.
        if (dataFetcher == null) {
            dataFetcher = buildFetcher();
        }
        return dataFetcher;
    }

    /**
     * 获取ListView实例
     */
    protected ListView getListView() {
        // Null when the refreshable view is not a ListView; callers must check.
        return refreshView.getRefreshableView() instanceof ListView ? (ListView) refreshView.getRefreshableView() : null;
    }

    /**
     * 获取可滚动view实例
     */
    protected View getRefreshableView() {
        return refreshView.getRefreshableView();
    }

    /**
     * 是否启用“加载更多”功能
     */
    protected boolean isLoadMoreEnabled() {
        return true;
    }

    /**
     * 是否延迟添加数据
     */
    protected boolean isDeferredAppend() {
        return false;
    }

    /**
     * 是否可显示“加载更多”
     */
    protected boolean canLoadMore() {
        // The forced flag keeps the footer and scroll loading active even after a short page.
        return hasMore || isForceHasMore();
    }

    /**
     * 当Activity被系统销毁之后，重建时是否需要还原ListView的状态
     */
    protected boolean shouldRestoreState() {
        return false;
    }

    /**
     * 是否一定展示“加载更多”
     */
    protected boolean isForceHasMore() {
        return false;
    }

    /**
     * 开始页码
     */
    protected int getStartPage() {
        return 0;
    }

    /**
     * 开始游标
     */
    protected String getStartCursor() {
        return null;
    }

    /**
     * 页面数据量
     */
    protected int getPageSize() {
        return 20;
    }

    /**
     * 最小加载条件，适配器条目数超过该值才会触发加载更多
     */
    protected int getMinCountToLoad() {
        return 0;
    }

    /**
     * 预加载距离，可见的最后一项距离列表底部不超过该条目数时触发预加载，默认15。
     */
    protected int getPrefetchDistance() {
        return 15;
    }

    /**
     * Hides the footer and marks it so showLoadMore restores the tips.
     */
    protected void hideLoadMore() {
        TipsHelper.hideTips(bottomView.getBottomView(), new TipsType[]{TipsType.LOADING_MORE});
        bottomHidden = true;
        bottomView.getBottomView().setVisibility(View.GONE);
    }

    protected void showLoadMore() {
        // Tips are reapplied only after hideLoadMore, not on every show.
        if (bottomHidden) {
            bottomHidden = false;
            showLoadMoreTips(bottomView.getBottomView());
        }
        bottomView.getBottomView().setVisibility(View.VISIBLE);
    }

    /**
     * 空数据
     */
    protected void showEmptyView() {
        // The empty view's refresh action retries through tryLoad, which shows the loading tips
        // again.
        EmptyTipsHelper.showEmptyTipsWithText(refreshView,
                StringUtils.getStringResource(getEmptyMessageRes()),
                new EmptyView.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        tryLoad();
                    }
                });
    }

    protected int getEmptyMessageRes() {
        return R.string.ui_framework__loading_empty_data_message;
    }

    /**
     * 加载错误
     */
    protected void showErrorView() {
        EmptyTipsHelper.showEmptyTips(refreshView, new EmptyView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The toast only informs; the retry still runs when offline.
                if (!NetworkUtils.isConnected()) {
                    ToastUtils.showToast(R.string.ui_framework__loading_error);
                }
                tryLoad();
            }
        });
    }

    protected void showLoadMoreError() {
        // The footer is hidden while the snackbar offers a retry; the retry uses dataFetcher
        // directly, which exists because a load already ran.
        bottomView.getBottomView().setVisibility(View.GONE);
        Snackbar snackbar = SnackbarUtils.showErrorSnackbar(refreshView, R.string.ui_framework__loading_more_error);
        snackbar.setAction(R.string.ui_framework__retry, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dataFetcher.loadMore();
                showLoadMore();
            }
        });
        snackbar.show();
    }

    /**
     * 加载更多
     */
    protected void loadMore() {
        // The subclass switch stops every scroll-driven request here.
        if (isLoadMoreEnabled()) {
            getFetcher().loadMore();
        }
    }

    /**
     * 刷新（下拉）数据
     */
    protected void refreshData() {
        // The position is reset before refresh, so the refresh fetches the first page and
        // lastTotalCount lets scroll loading start over.
        reloadFirstPage();
        getFetcher().refresh();
    }

    /**
     * 更新完成（刷新）数据之后回调
     */
    protected void onDataRefreshed() {
    }

    /**
     * 滚动至静止时回调
     */
    protected void onScrollIdle() {
    }

    /**
     * 手指触摸滚动时的回调
     */
    protected void onScrolling() {
    }

    /**
     * 数据获取完成后回调
     */
    protected void onDataReceived(PageModel pageModel, List<M> data) {
        // Both the page and the first-load overlay are done whatever the data holds.
        loadingMore = false;
        TipsHelper.hideTips(refreshView, new TipsType[]{TipsType.LOADING});
        // Only a pull-started refresh ends the animation and fires onDataRefreshed.
        if (refreshing) {
            refreshing = false;
            refreshView.onRefreshComplete();
            onDataRefreshed();
        }

        if (ListUtils.isNotEmpty(data)) {
            EmptyTipsHelper.hideEmptyTips(refreshView);
            // The new page is merged into the adapter's current items; the merged list then either
            // replaces them or waits.
            pendingItems = adapter.getItems();
            pendingItems = mergeData(pendingItems, data, pageModel);
            if (isDeferredAppend()) {
                // 延迟显示，即在Idle之后才更新数据
                if (isFirstPage(pageModel) || !scrolling) {
                    // 第一次加载或者没有滚动时，直接更新页面数据
                    adapter.setItems(pendingItems);
                    pendingItems = null;
                }
            } else {
                adapter.setItems(pendingItems);
                pendingItems = null;
            }

            // With a page size of 20, a page of 20 keeps hasMore true and a page of 7 sets it
            // false.
            updateHasMore(data.size(), pageModel.getPageSize());
            if (canLoadMore()) {
                showLoadMore();
            } else {
                hideLoadMore();
            }
        } else {
            // An empty first page shows the empty view; an empty later page only hides the footer.
            if (isFirstPage(pageModel)) {
                showEmptyView();
            } else {
                hideLoadMore();
            }
        }

        // Applied once, after the first delivered result, so the restored position has items to
        // land on.
        if (listState != null) {
            getListView().onRestoreInstanceState(listState);
            listState = null;
        }
    }

    /**
     * 数据获取失败时回调
     */
    protected void onDataError(PageModel pageModel) {
        // Clears the same flags as onDataReceived so a retry or pull can start again.
        loadingMore = false;
        if (refreshing) {
            refreshing = false;
            refreshView.onRefreshComplete();
        }
        // A failed first page replaces the content with the error view; a failed later page keeps
        // the items, shows a snackbar and flags the error.
        if (isFirstPage(pageModel)) {
            TipsHelper.hideTips(refreshView, new TipsType[]{TipsType.LOADING});
            showErrorView();
        } else {
            showLoadMoreError();
            loadMoreError = true;
        }
    }

    /**
     * 数据合并，将新获取的数据，合并到原有的 page data list。
     *
     * @param items     原来已有的页面值
     * @param newItems  新获取的页面值
     * @param pageModel PageModel
     */
    protected List<M> mergeData(List<M> items, List<M> newItems, PageModel pageModel) {
        // Cursor mode: a cursor equal to the start cursor, or both null, means first page, and new
        // items replace the list; otherwise they are appended to the given list.
        if (pageMode == PageModel.PageMode.CURSOR) {
            boolean notFirstPage = getStartCursor() != null ? !getStartCursor().equals(pageModel.getCursor()) : pageModel.getCursor() != null;
            if (notFirstPage) {
                if (items == null) {
                    items = new ArrayList<>();
                }
                items.addAll(newItems);
                return items;
            } else {
                return newItems;
            }
        } else {
            // Page mode inserts at an offset; with start page 0 and page size 20, page 2 goes in
            // at index 40.
            int dataOffset = computeDataOffset(items, pageModel);
            return ListUtils.insertAll(items, newItems, dataOffset);
        }
    }

    /**
     * 滚动状态回调
     */
    protected void onScrollStateChange(boolean isIdle, boolean isTouchScroll) {
        // On idle, any waiting deferred items are pushed before onScrollIdle runs.
        if (isIdle) {
            this.scrolling = false;
            if (this.isDeferredAppend() && this.pendingItems != null) {
                adapter.setItems(pendingItems);
                this.pendingItems = null;
            }
            onScrollIdle();
        } else {
            this.scrolling = true;
            if (isTouchScroll) {
                onScrolling();
            }
        }
    }

    /**
     * 列表滚动监听回调
     */
    protected void handleScroll(int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Runs first so a cleared error lowers lastTotalCount before the load checks below.
        restoreLoadMoreView(visibleItemCount + firstVisibleItem, totalItemCount);
        // 可加载更多
        if (canLoadMore()) {
            if (isDeferredAppend()) {
                // 如果是到达底部还没停止滚动或者触发预加载距离
                if ((visibleItemCount + firstVisibleItem) == totalItemCount
                        && adapter.getCount() > getMinCountToLoad()) {
                    // 至当前为止最新的下一页数据
                    if (pendingItems != null) {
                        adapter.setItems(pendingItems);
                        pendingItems = null;
                    }
                    // 加载下一页数据
                    if (!loadingMore) {
                        loadMore();
                    }
                } else if (visibleItemCount + firstVisibleItem >= totalItemCount - getPrefetchDistance()
                        && adapter.getCount() > getMinCountToLoad()
                        && totalItemCount > lastTotalCount) {
                    loadingMore = true;
                    lastTotalCount = totalItemCount;
                    // 加载下一页数据
                    loadMore();
                }
            } else {
                // Non-deferred mode loads only at the exact end, once per total count.
                if ((visibleItemCount + firstVisibleItem) == totalItemCount
                        && adapter.getCount() > getMinCountToLoad()
                        && totalItemCount > lastTotalCount) {
                    lastTotalCount = totalItemCount;
                    // 加载下一页数据
                    loadMore();
                }
            }
        }
    }

    private void setupListView() {
        if (refreshView.getRefreshableView() instanceof AbsListView) {
            AbsListView listView = (AbsListView) refreshView.getRefreshableView();
            // The footer is added before setAdapter, which older ListView versions require.
            addFooter(listView, bottomView);
            listView.setAdapter(adapter);
            listView.setVerticalScrollBarEnabled(false);
            listView.setOnScrollListener(scrollListener);
        }
    }

    private void addFooter(View listView, View footer) {
        if (listView instanceof ListView) {
            ((ListView) listView).addFooterView(footer);
        }
    }

    /**
     * 构建PageController
     */
    private PageController<M> buildFetcher() {
        // The mode is taken from the subclass here; a page size of 0 falls back to
        // createPageModel's default size.
        this.pageMode = getPageMode();
        PageController controller;
        if (getPageSize() != 0) {
            controller = new PageController(PageController.createPageModelWithSize(pageMode, getPageSize()), createPageFetcher(), fetchCallback);
        } else {
            controller = new PageController(PageController.createPageModel(pageMode), createPageFetcher(), fetchCallback);
        }
        // The start position matches the mode so isFirstPage and mergeData agree with the first
        // result.
        if (this.pageMode == PageModel.PageMode.CURSOR) {
            controller.setCursor(getStartCursor());
        } else {
            controller.setPage(getStartPage());
        }
        return controller;
    }

    /**
     * 重置到第一页
     */
    private void reloadFirstPage() {
        // Rewinds to the same start position buildFetcher used and clears lastTotalCount.
        if (pageMode == PageModel.PageMode.CURSOR) {
            getFetcher().setCursor(getStartCursor());
        } else {
            getFetcher().setPage(getStartPage());
        }
        lastTotalCount = 0;
    }

    private void restoreLoadMoreView(int visibleEndIndex, int totalCount) {
        // 滚动距离底部2个元素以上，并且先前加载失败，重置错误状态
        if (loadMoreError && visibleEndIndex < totalCount - 2) {
            loadMoreError = false;
            lastTotalCount -= getPageSize(); // 将当前页数据更新一次
            showLoadMore();
        }
    }

    private void updateHasMore(int size, int pageSize) {
        // Any page shorter than the requested size ends further loading.
        if (size < pageSize) {
            hasMore = false;
        } else {
            hasMore = true;
        }
    }

    /**
     * Cursor mode: first when the cursor equals the start cursor, or both are null. Page mode:
     * first when the page equals the start page.
     */
    private boolean isFirstPage(PageModel pageModel) {
        boolean isFirstPage = true;
        if (pageModel.getPageMode() == PageModel.PageMode.CURSOR) {
            if (getStartCursor() != null) {
                isFirstPage = getStartCursor().equals(pageModel.getCursor());
            } else {
                if (pageModel.getCursor() != null) {
                    isFirstPage = false;
                }
            }
        } else {
            if (pageModel.getPage() != getStartPage()) {
                isFirstPage = false;
            }
        }
        return isFirstPage;
    }

    /**
     * Page mode: page size times pages past the start. Cursor mode: the end of the current list
     * for a non-null cursor, else 0.
     */
    private int computeDataOffset(List<M> data, PageModel pageModel) {
        if (pageModel.getPageMode() == PageModel.PageMode.PAGE) {
            return pageModel.getPageSize() * (pageModel.getPage() - getStartPage());
        } else {
            if (pageModel.getCursor() != null) {
                return data.size();
            }
        }
        return 0;
    }

    /**
     * 创建数据获取器
     */
    protected abstract PageFetcher<M> createPageFetcher();

    /**
     * 实例化适配器，需要子类实现自己的适配器
     */
    protected abstract ItemListAdapter<M> createAdapter();

    /**
     * 分页模式
     */
    protected abstract PageModel.PageMode getPageMode();

}
