package cn.callalin.android.core.api.model;

/**
 * 分页参数：游标取自上一页返回的 cursor，首页为 null
 */
public class PageParams {

    public static final int DEFAULT_PAGE_SIZE = 20;

    private String cursor;
    private int pageSize = DEFAULT_PAGE_SIZE;

    public PageParams() {
    }

    public PageParams(String cursor) {
        this.cursor = cursor;
    }

    public String getCursor() {
        return cursor;
    }

    public void setCursor(String cursor) {
        this.cursor = cursor;
    }

    public int getPageSize() {
        return pageSize;
    }

    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }
}
