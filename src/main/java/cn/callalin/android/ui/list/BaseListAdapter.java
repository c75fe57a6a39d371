/*
 * Base adapter holding a list of items; its count is zero while the list is null.
 */
package cn.callalin.android.ui.list;

import android.widget.BaseAdapter;

import java.util.List;

public abstract class BaseListAdapter<T> extends BaseAdapter {

    protected List<T> items;

    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
    }
}
