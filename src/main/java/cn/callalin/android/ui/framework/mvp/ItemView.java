package cn.callalin.android.ui.framework.mvp;

import android.view.View;

/**
 * A view a {@link BasePresenter} binds its model to; usually the view itself.
 */
public interface ItemView {

    View getView();
}
