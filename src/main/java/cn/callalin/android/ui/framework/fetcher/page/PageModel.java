/*
 * Holds the paging position for one fetch request: a page number or a cursor, plus a page size and
 * a mode fixed at construction. AsyncListFragment reads the mode, cursor, page and size back from
 * the model that comes with each result. It uses them to decide whether that result is the first
 * page and where to merge it.
 */
package cn.callalin.android.ui.framework.fetcher.page;

import java.io.Serializable;

public class PageModel implements Serializable {
    private String cursor;//（后续分页）游标
    private String nextPageCursor; //下一页游标
    private int page;//页码
    private int pageSize;//每页条数
    /**
     * Final, so a model's mode is fixed at construction; the other fields stay mutable through
     * setters.
     */
    private final PageMode pageMode;//分页模式

    /**
     * Page-number form; both cursors stay null.
     */
    public PageModel(int page, int pageSize, PageMode pageMode) {
        this.pageMode = pageMode;
        this.page = page;
        this.pageSize = pageSize;
    }

    /**
     * Cursor form; page stays at 0.
     */
    public PageModel(String cursor, int pageSize, PageMode pageMode) {
        this.pageSize = pageSize;
        this.pageMode = pageMode;
        this.cursor = cursor;
    }

    public PageMode getPageMode() {
        return this.pageMode;
    }

    public String getCursor() {
        return cursor;
    }

    public void setCursor(String cursor) {
        this.cursor = cursor;
    }

    public String getNextPageCursor() {
        return nextPageCursor;
    }

    public void setNextPageCursor(String nextPageCursor) {
        this.nextPageCursor = nextPageCursor;
    }

    public int getPage() {
        return this.page;
    }

    public void setPage(int page) {
        this.page = page;
    }

    public int getPageSize() {
        return this.pageSize;
    }

    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }

    public enum PageMode {CURSOR, PAGE}
}
