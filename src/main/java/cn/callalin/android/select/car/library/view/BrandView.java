/*
 * Contract that BrandPresenter drives: it receives the grouped brand list and the hot brand list,
 * which BrandPresenter caps at ten entries.
 */
package cn.callalin.android.select.car.library.view;

import cn.callalin.android.select.car.library.base.MvpView;
import cn.callalin.android.select.car.library.model.entity.AscBrandEntity;
import cn.callalin.android.select.car.library.model.entity.AscBrandGroupEntity;

import java.util.List;

public interface BrandView extends MvpView {

    void showBrandGroups(List<AscBrandGroupEntity> ascBrandGroupEntities);

    void showHotBrands(List<AscBrandEntity> ascBrandEntities);

}
