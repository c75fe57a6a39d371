/*
 * Runs page loads on ThreadPool, at most one at a time per key. fetch builds a key from the paging
 * mode, the page or cursor, the page size and the callback, and skips the call while a task with
 * that key is running. The worker calls the subclass's loadPage and reports a non-null list as
 * success (an empty list included) and null as failure, each through ToastUtils.post. Here
 * activeKeys and runningTasks are changed only while holding this fetcher's lock.
 */
package cn.callalin.android.ui.framework.fetcher;

import cn.callalin.android.core.utils.ToastUtils;
import cn.callalin.android.ui.framework.fetcher.page.PageModel;
import cn.callalin.android.ui.framework.http.utils.ThreadPool;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 自定义的分页工具
 *
 */
public abstract class PageFetcher<T> {

    protected final Set<String> activeKeys;
    protected final Set<Runnable> runningTasks;

    protected PageFetcher() {
        activeKeys = new HashSet<>();
        runningTasks = new HashSet<>();
    }

    public synchronized void fetch(final PageModel pageModel, final PageCallback<T> callback) {
        final String cacheKey = buildCacheKey(pageModel, callback);
        if (!activeKeys.contains(cacheKey)) {
            Runnable task = new Runnable() {
                @Override
                public void run() {
                    try {
                        final List<T> dataList = loadPage(pageModel);
                        if (dataList != null) {
                            if (callback != null) {
                                ToastUtils.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        callback.onSuccess(pageModel, dataList);
                                    }
                                });
                            }
                        } else {
                            if (callback != null) {
                                ToastUtils.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        callback.onError(pageModel);
                                    }
                                });
                            }
                        }
                    } finally {
                        // Releasing in finally frees the key even when loadPage throws, so a
                        // failed load does not block later fetches with the same key; no callback
                        // runs in that case.
                        synchronized (PageFetcher.this) {
                            activeKeys.remove(cacheKey);
                            runningTasks.remove(this);
                        }
                    }
                }
            };
            // The key is registered before the task reaches the pool and while the lock is still
            // held, so a second call for the same key sees it at once.
            activeKeys.add(cacheKey);
            runningTasks.add(task);
            ThreadPool.execute(task);
        }
    }

    private static String buildCacheKey(PageModel pageModel, Object callback) {
        StringBuilder sb = new StringBuilder();
        // For example, page mode, page 2 and size 20 give the mode's string form, then ".2.20.",
        // then String.valueOf(callback), which is "null" when there is no callback. In cursor mode
        // the cursor takes the page's place.
        sb.append(pageModel.getPageMode()).append(".")
                .append(pageModel.getPageMode() == PageModel.PageMode.CURSOR ? pageModel.getCursor() : pageModel.getPage())
                .append(".")
                .append(pageModel.getPageSize()).append(".")
                .append(String.valueOf(callback));
        return sb.toString();
    }

    protected abstract List<T> loadPage(PageModel pageModel);

    public interface PageCallback<T> {
        void onSuccess(PageModel pageModel, List<T> dataList);

        void onError(PageModel pageModel);
    }
}
