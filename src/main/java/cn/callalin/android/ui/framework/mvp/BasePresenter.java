/*
 * Base for presenters that hold an item view and bind a model to it. When isAttachListening
 * returns true, the constructor registers a listener on the view's Android View that forwards
 * window attach and detach to the two hooks.
 */
package cn.callalin.android.ui.framework.mvp;

import android.view.View;

public abstract class BasePresenter<V extends ItemView, M extends BaseModel> {

    protected V view;

    public BasePresenter(V view) {
        this.view = view;

        if (isAttachListening()) {
            this.view.getView().addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
                @Override
                public void onViewAttachedToWindow(View v) {
                    onViewAttached(v);
                }

                @Override
                public void onViewDetachedFromWindow(View v) {
                    onViewDetached(v);
                }
            });
        }
    }

    public abstract void bindModel(M model);

    public void onDestroy() {
    }

    protected void onViewAttached(View v) {
    }

    protected void onViewDetached(View v) {
    }

    /**
     * Called from the base constructor before subclass fields are set, so an override must not
     * depend on them.
     */
    protected boolean isAttachListening() {
        return false;
    }
}
