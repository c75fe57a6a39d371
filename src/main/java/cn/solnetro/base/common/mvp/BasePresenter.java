/*
 * Binds the framework presenter base to this module's view holder. On construction it wraps the
 * view's root View in a PresenterViewHolder, so subclasses can reach child views through holder.
 */
package cn.solnetro.base.common.mvp;

import cn.callalin.android.ui.framework.mvp.BaseModel;

public abstract class BasePresenter<V extends cn.callalin.android.ui.framework.mvp.ItemView, M extends BaseModel>
        extends cn.callalin.android.ui.framework.mvp.BasePresenter<V, M> {

    protected PresenterViewHolder holder;

    public BasePresenter(V view) {
        super(view);
        // view.getView() must already return an inflated View here, since its context and the View
        // itself are read during construction; parent is null and position is 0 because there is
        // no list.
        holder = new PresenterViewHolder(view.getView().getContext(), view.getView(), null, 0);
    }
}
