/*
 * Loads brand data for a BrandView: one method fetches grouped brands, and another fetches hot
 * brands and trims them to ten. Each load creates its own request object and gives it an
 * AbstractListener. That listener passes results on only when a view is set, and its error
 * callbacks do nothing.
 */
package cn.callalin.android.select.car.library.presenter;

import cn.callalin.android.select.car.library.base.BasePresenter;
import cn.callalin.android.select.car.library.model.AbstractListener;
import cn.callalin.android.select.car.library.model.entity.AscBrandEntity;
import cn.callalin.android.select.car.library.model.entity.AscBrandGroupEntity;
import cn.callalin.android.select.car.library.model.request.GroupedBrandListRequest;
import cn.callalin.android.select.car.library.model.request.HotBrandListRequest;
import cn.callalin.android.select.car.library.utils.PriceFormatter;
import cn.callalin.android.select.car.library.view.BrandView;

import java.util.List;

public class BrandPresenter extends BasePresenter<BrandView> {

    public BrandPresenter(BrandView view) {
        setView(view);
    }

    public void loadBrandGroups(){
        GroupedBrandListRequest request = new GroupedBrandListRequest();
        // Only success reaches the view; start, finish and both error callbacks are empty, so a
        // failed load leaves the view unchanged.
        request.requestBrandList(new AbstractListener<List<AscBrandGroupEntity>>() {
            @Override
            public void onStart() {

            }

            @Override
            public void onFinish() {

            }

            @Override
            public void onError(String message) {

            }

            @Override
            public void onErrorWithCode(int errorCode, String message) {

            }

            @Override
            public void onSuccess(List<AscBrandGroupEntity> ascBrandGroupEntities) {
                BrandView view = getView();
                if (view != null) {
                    view.showBrandGroups(ascBrandGroupEntities);
                }
            }
        });
    }

    public void loadHotBrands(){
        HotBrandListRequest request = new HotBrandListRequest();
        request.requestHotBrands(new AbstractListener<List<AscBrandEntity>>() {
            @Override
            public void onError(String message) {

            }

            @Override
            public void onErrorWithCode(int errorCode, String message) {

            }

            @Override
            public void onSuccess(List<AscBrandEntity> ascBrandEntities) {
                // Nothing is shown unless PriceFormatter.count reports at least one entry.
                if (PriceFormatter.count(ascBrandEntities) > 0) {
                    List<AscBrandEntity> brands;
                    // Caps the list at ten: 15 brands show the first 10, and 7 show all 7. subList
                    // returns a view backed by the received list, not a copy.
                    if (ascBrandEntities.size() > 10) {
                        brands = ascBrandEntities.subList(0, 10);
                    } else {
                        brands = ascBrandEntities;
                    }
                    BrandView view = getView();
                    if (view != null) {
                        view.showHotBrands(brands);
                    }
                }
            }
        });
    }

}
