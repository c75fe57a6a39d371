/*
 * Drives paged loading on top of a PageFetcher by keeping the current PageModel and a hasMore
 * flag. refresh asks the fetcher for the stored page, and loadMore asks for a copied, advanced
 * model. Results come back through one internal callback that updates the model and flag before
 * forwarding to the caller's callback. Because that callback object stays the same, the fetcher's
 * key check drops a repeated request for a page still loading.
 */
package cn.callalin.android.ui.framework.fetcher;

import cn.callalin.android.ui.framework.json.JsonCopier;
import cn.callalin.android.ui.framework.fetcher.page.PageModel;

import java.util.List;

/**
 * 分页控制器。以接口形式提供请求页面的基本操作，如“加载当前页”，“加载下一页”。
 * 内部已经实现“防止重复加载”功能。
 * <p>
 * {@link PageController}帮助调用者管理分页数据和逻辑
 *
 */
public class PageController<T> {

    private final PageFetcher<T> fetcher;
    private final PageFetcher.PageCallback<T> userCallback;
    private final PageFetcher.PageCallback<T> internalCallback;
    private PageModel pageModel;
    private boolean hasMore;

    /**
     * 创建默认参数的{@link cn.callalin.android.ui.framework.fetcher.page.PageModel}
     * 每次加载数据20条
     *
     * @param mode 分页模式
     */
    public static PageModel createPageModel(PageModel.PageMode mode) {
        if (mode == PageModel.PageMode.CURSOR) {
            // Cursor mode starts with no cursor and page mode starts at page 0; both ask for 20
            // items per request.
            return new PageModel(null, 20, PageModel.PageMode.CURSOR);
        }
        return new PageModel(0, 20, PageModel.PageMode.PAGE);
    }

    /**
     * 创建默认参数的{@link cn.callalin.android.ui.framework.fetcher.page.PageModel}
     *
     * @param mode     分页模式
     * @param pageSize 制定每次加载数据的大小
     */
    public static PageModel createPageModelWithSize(PageModel.PageMode mode, int pageSize) {
        if (mode == PageModel.PageMode.CURSOR) {
            return new PageModel(null, pageSize, PageModel.PageMode.CURSOR);
        }
        return new PageModel(0, pageSize, PageModel.PageMode.PAGE);
    }

    public PageController(PageModel pageModel, PageFetcher<T> fetcher, PageFetcher.PageCallback<T> userCallback) {
        super();
        this.fetcher = fetcher;
        this.userCallback = userCallback;
        this.pageModel = pageModel;

        this.internalCallback = new InternalCallback();
        this.hasMore = true;
    }

    /**
     * 加载当前页
     */
    public void refresh() {
        // This passes the stored model itself, not a copy, and it runs even when hasMore is false.
        fetcher.fetch(pageModel, internalCallback);
    }

    /**
     * 加载下一页
     */
    public void loadMore() {
        if (!hasMore) {
            return;
        }
        fetcher.fetch(nextPageModel(pageModel), internalCallback);
    }

    /**
     * 设置页码（仅页码分页模式）
     */
    public void setPage(int page) {
        if (pageModel.getPageMode() == PageModel.PageMode.PAGE) {
            pageModel.setPage(page);
            hasMore = true;
        }
    }

    /**
     * 设置游标（仅游标分页模式），并清空下一页游标
     */
    public void setCursor(String cursor) {
        if (pageModel.getPageMode() == PageModel.PageMode.CURSOR) {
            pageModel.setCursor(cursor);
            pageModel.setNextPageCursor(null);
            hasMore = true;
        }
    }

    /**
     * 获取下一页的PageModel
     */
    private PageModel nextPageModel(PageModel pageModel) {
        // 复制出查询条件
        PageModel query = JsonCopier.deepCopy(pageModel, PageModel.class);
        // The stored model stays untouched until a success replaces it, so a failed loadMore is
        // retried for the same page. For example, a stored page 3 asks for page 4, while in cursor
        // mode the query's cursor becomes the stored model's nextPageCursor.
        if (query.getPageMode() == PageModel.PageMode.CURSOR) {
            query.setCursor(query.getNextPageCursor());
        } else {
            query.setPage(query.getPage() + 1);
        }
        return query;
    }

    private class InternalCallback implements PageFetcher.PageCallback<T> {

        @Override
        public void onSuccess(PageModel pageModel, List<T> dataList) {
            // Only a non-null empty list ends paging. For example, an empty page 5 makes loadMore
            // do nothing until setPage or setCursor resets the flag. The returned model becomes
            // current, so the next loadMore advances from it.
            hasMore = dataList == null || !dataList.isEmpty();
            PageController.this.pageModel = pageModel;
            userCallback.onSuccess(pageModel, dataList);
        }

        @Override
        public void onError(PageModel pageModel) {
            // Errors keep the stored model and hasMore as they were.
            userCallback.onError(pageModel);
        }

    }
}
