/*
 * Contract that SerialPresenter drives: showLoadError or showContent on failure, and on success
 * the brand followed by the chosen serial groups.
 */
package cn.callalin.android.select.car.library.view;

import cn.callalin.android.select.car.library.base.MvpView;
import cn.callalin.android.select.car.library.model.entity.AscBrandEntity;
import cn.callalin.android.select.car.library.model.entity.AscSerialGroupEntity;

import java.util.List;

public interface SerialView extends MvpView {

    void showLoadError();

    void showContent();

    void showBrand(AscBrandEntity ascBrandEntity);

    void showSerialGroups(List<AscSerialGroupEntity> ascSerialGroupEntities);

}
