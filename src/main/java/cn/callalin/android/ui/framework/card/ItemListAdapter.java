/*
 * Holds a list of items for an adapter, treating a null list as empty and answering positions past
 * the end with null.
 */
package cn.callalin.android.ui.framework.card;

import android.widget.BaseAdapter;

import java.util.List;

/**
 * 持有列表数据的基础Adapter
 *
 * @param <T> 列表条目的所属类型
 */
public abstract class ItemListAdapter<T> extends BaseAdapter {
    protected List<T> items;

    /**
     * Keeps the given list itself, not a copy, and tells views to refresh.
     */
    public void setItems(List<T> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    public List<T> getItems() {
        return this.items;
    }

    @Override
    public T getItem(int position) {
        return getCount() <= position ? null : items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
    }

}
