/*
 * Base adapter for list views backed by a mutable list. getView reuses the recycled convertView
 * when one is passed and calls createView only otherwise, then always hands the row and its item
 * to bindView. getItems exposes the live list rather than a copy, so callers change rows through
 * it and then call notifyDataSetChanged for the view to refresh.
 */
package cn.callalin.android.core.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseListAdapter<T> extends BaseAdapter {

    /**
     * Never null; it starts empty, so getCount is 0 until items are added.
     */
    protected List<T> items = new ArrayList<>();
    protected Context context;

    public BaseListAdapter(Context context) {
        this.context = context;
    }

    /**
     * 渲染数据
     */
    protected abstract void bindView(int position, T data, View view);

    /**
     * 创建View
     */
    protected abstract View createView(int position, ViewGroup parent);

    public List<T> getItems() {
        return items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids shift whenever rows are inserted or removed
        // before it.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        // A recycled view skips createView and still shows whatever the previous row bound, so
        // bindView has to overwrite every value it sets.
        if (convertView == null) {
            view = createView(position, parent);
        }
        bindView(position, items.get(position), view);
        return view;
    }

}
