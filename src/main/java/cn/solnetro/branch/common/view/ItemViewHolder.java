/*
 * Wraps one inflated vendor-row view and caches its child lookups so a list can reuse rows. create
 * either inflates a fresh row from view_vendor_item with the application context, wraps a view it
 * is given, or reuses the holder already stored in that view's tag. getItemView writes the holder
 * into the tag, and that is what lets a later create on the same view find it again. The setters
 * return the holder so calls can be chained.
 */
package cn.solnetro.branch.common.view;

import android.util.SparseArray;
import android.view.View;
import android.widget.TextView;

import cn.callalin.android.core.config.AppConfig;
import cn.solnetro.branch.R;

/**
 * 单层列表 绑定 ViewHolder
 *
 */
public class ItemViewHolder {
    /**
     * Maps a view id to the child found under itemView. A lookup that finds nothing stores null,
     * so that id is searched again on the next call.
     */
    private SparseArray<View> viewCache = new SparseArray<>();
    private final View itemView;

    private ItemViewHolder(View view) {
        this.itemView = view;
    }

    private ItemViewHolder() {
        this(View.inflate(AppConfig.getApplication(), R.layout.view_vendor_item, null));
    }

    /**
     * Primes the cache with the name child, so setName reads it from the cache instead of
     * searching the view tree.
     */
    private ItemViewHolder bindViews() {
        findView(R.id.name);

        return this;
    }

    public ItemViewHolder setName(String name) {
        ((TextView) findView(R.id.name)).setText(name);

        return this;
    }

    public ItemViewHolder setOnClickListener(View.OnClickListener onClickListener) {
        itemView.setOnClickListener(onClickListener);

        return this;
    }

    public View getItemView() {
        itemView.setTag(this);

        return itemView;
    }

    public static ItemViewHolder create(View view) {
        if (view == null) {
            return new ItemViewHolder().bindViews();
        }

        Object tag = view.getTag();
        if (tag == null || !(tag instanceof ItemViewHolder)) {
            return new ItemViewHolder(view).bindViews();
        }

        ItemViewHolder holder = (ItemViewHolder) tag;

        return holder.bindViews();
    }

    private <T extends View> T findView(int id) {
        View view = viewCache.get(id);
        if (view == null) {
            view = itemView.findViewById(id);
            viewCache.put(id, view);
        }
        return (T) view;
    }
}
