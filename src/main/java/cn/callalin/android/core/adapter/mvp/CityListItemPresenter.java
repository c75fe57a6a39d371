/*
 * Writes the name of a CallalinPOI into its row's city name TextView.
 */
package cn.callalin.android.core.adapter.mvp;

import cn.callalin.android.core.data.CityNameCodeMapping;
import cn.callalin.android.ui.framework.mvp.BasePresenter;

public class CityListItemPresenter extends BasePresenter<CityListItemView, CityNameCodeMapping.CallalinPOI> {

    public CityListItemPresenter(CityListItemView view) {
        super(view);
    }

    @Override
    public void bindModel(CityNameCodeMapping.CallalinPOI model) {
        // A null model leaves whatever text the view already showed.
        if (model != null) {
            view.getCityName().setText(model.name);
        }
    }

}
