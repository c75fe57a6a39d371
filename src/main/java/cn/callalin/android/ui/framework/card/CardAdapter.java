/*
 * Builds list rows from typed cards: each row pairs a view from createView with a presenter from
 * createPresenter, and both are remembered as tags on the row view. getView reuses a recycled row
 * only when its stored type matches the wanted one, then rebinds the item.
 */
package cn.callalin.android.ui.framework.card;

import android.view.View;
import android.view.ViewGroup;

import cn.callalin.android.framework.core.R;
import cn.callalin.android.ui.framework.mvp.BaseModel;
import cn.callalin.android.ui.framework.mvp.BasePresenter;
import cn.callalin.android.ui.framework.mvp.ItemView;

public abstract class CardAdapter<M extends BaseModel> extends ItemListAdapter<M> {
    protected static final int presenterTagKey = R.id.ui_framework__card_presenter;
    protected static final int typeTagKey = R.id.ui_framework__card_type;

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final int currentType;
        // Past the end of the list, BaseAdapter's own type is used instead of asking the subclass,
        // whose getItemViewType may read the items.
        if (getCount() <= position) {
            currentType = super.getItemViewType(position);
        } else {
            currentType = getItemViewType(position);
        }
        int convertViewType;
        if (convertView != null && convertView.getTag(typeTagKey) != null) {
            convertViewType = (Integer) convertView.getTag(typeTagKey);
        } else {
            // -1 marks a view with no type tag, so it never matches and a new row is built.
            convertViewType = -1;
        }
        final View contentView;
        final BasePresenter presenter;
        // The type tag is read from convertView but written on contentView, so a recycled row
        // matches only when those are the same view.
        if (convertView instanceof ItemView && currentType == convertViewType) {
            contentView = ((ItemView) convertView).getView();
            presenter = (BasePresenter) contentView.getTag(presenterTagKey);
        } else {
            contentView = createView(parent, currentType).getView();
            presenter = createPresenter(contentView, currentType);
            contentView.setTag(presenterTagKey, presenter);
            contentView.setTag(typeTagKey, currentType);
        }
        bindPresenter(presenter, (M) getItem(position));
        return contentView;
    }

    /**
     * Skips a null presenter; otherwise onDestroy clears the previous binding before the new model
     * is bound, and that model may be null past the list end.
     */
    protected void bindPresenter(BasePresenter presenter, M model) {
        if (presenter != null) {
            presenter.onDestroy();
            presenter.bindModel(model);
        }
    }

    protected abstract ItemView createView(ViewGroup parent, int viewType);

    protected abstract BasePresenter createPresenter(View itemView, int viewType);
}
