/*
 * Card adapter for a list of CallalinPOI city entries. Each row pairs a CityListItemView, built by
 * its create factory, with a CityListItemPresenter that fills it. viewType is ignored in both
 * hooks, so every row shares one layout and presenter type.
 */
package cn.callalin.android.core.adapter;

import android.view.View;
import android.view.ViewGroup;

import cn.callalin.android.core.adapter.mvp.CityListItemPresenter;
import cn.callalin.android.core.adapter.mvp.CityListItemView;
import cn.callalin.android.core.data.CityNameCodeMapping;
import cn.callalin.android.ui.framework.card.CardAdapter;
import cn.callalin.android.ui.framework.mvp.BasePresenter;
import cn.callalin.android.ui.framework.mvp.ItemView;

public class CityListAdapter extends CardAdapter<CityNameCodeMapping.CallalinPOI> {
    @Override
    protected ItemView createView(ViewGroup parent, int viewType) {
        return CityListItemView.create(parent);
    }

    @Override
    protected BasePresenter createPresenter(View itemView, int viewType) {
        // The cast holds because createView above only returns CityListItemView instances.
        return new CityListItemPresenter((CityListItemView) itemView);
    }
}
