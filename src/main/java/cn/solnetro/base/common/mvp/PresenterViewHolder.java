/*
 * Reuses a list-adapter ViewHolder to wrap a single presenter view, and also keeps the Context it
 * was built with.
 */
package cn.solnetro.base.common.mvp;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.zhy.adapter.abslistview.ViewHolder;

public class PresenterViewHolder extends ViewHolder {

    private Context context;

    public PresenterViewHolder(Context context, View itemView, ViewGroup parent, int position) {
        super(context, itemView, parent, position);
        this.context = context;
    }
}
