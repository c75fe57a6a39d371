/*
 * Contract that CarPresenter drives: coded errors, message-only errors, and the car groups chosen
 * from the sale and stop lists.
 */
package cn.callalin.android.select.car.library.view;

import cn.callalin.android.select.car.library.base.MvpView;
import cn.callalin.android.select.car.library.model.entity.AscCarGroupEntity;

import java.util.List;

public interface CarView extends MvpView {

    void showError(int code, String message);

    void showErrorMessage(String message);

    void showCarGroups(List<AscCarGroupEntity> ascCarGroupEntities);

}
