/*
 * Plain mutable holder for one page of results: a label, an item count, a finished flag and the
 * item list. count has a setter but no getter in this class, so it can be written but not read
 * through it.
 */
package cn.callalin.android.core.api.model;

import java.util.List;

public class PagedResult<T> {
    private String label;
    private int count;
    private boolean finished;
    private List<T> items;

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public boolean isFinished() {
        return finished;
    }

    public void setFinished(boolean finished) {
        this.finished = finished;
    }

    public List<T> getItems() {
        return items;
    }

    public void setItems(List<T> items) {
        this.items = items;
    }
}
