/*
 * Loads the car groups of one serial for a CarView and picks which groups to show. The response
 * holds sale and stop group lists, and loadCarList either merges them or shows one of them,
 * depending on needCompleteAll and which lists are non-empty. The last response is kept in
 * carListRsp.
 */
package cn.callalin.android.select.car.library.presenter;

import cn.callalin.android.core.utils.ListUtils;
import cn.callalin.android.select.car.library.base.BasePresenter;
import cn.callalin.android.select.car.library.model.AbstractListener;
import cn.callalin.android.select.car.library.model.entity.AscCarGroupEntity;
import cn.callalin.android.select.car.library.model.entity.AscCarListRsp;
import cn.callalin.android.select.car.library.model.request.SerialCarListRequest;
import cn.callalin.android.select.car.library.view.CarView;

import java.util.ArrayList;
import java.util.List;

public class CarPresenter extends BasePresenter<CarView> {

    /**
     * Overwritten by every successful load, including a null response.
     */
    AscCarListRsp carListRsp;

    public CarPresenter(CarView view) {
        setView(view);
    }

    public void loadCarList(long serialId, final boolean needCompleteAll) {
        SerialCarListRequest request = new SerialCarListRequest(serialId);
        request.requestCarList(new AbstractListener<AscCarListRsp>() {
            // Through AbstractListener, HttpException failures arrive here and all other failures
            // arrive in onErrorWithCode.
            @Override
            public void onError(String message) {
                if (getView() != null) {
                    getView().showErrorMessage(message);
                }
            }

            @Override
            public void onErrorWithCode(int errorCode, String message) {
                if (getView() != null) {
                    getView().showError(errorCode, message);
                }
            }

            @Override
            public void onSuccess(AscCarListRsp ascCarListRsp) {
                carListRsp = ascCarListRsp;
                if (getView() != null && ascCarListRsp != null) {
                    boolean hasSale = ListUtils.isNotEmpty(
                            ascCarListRsp.getSaleCarGroupList()
                    );
                    boolean hasStop = ListUtils.isNotEmpty(
                            ascCarListRsp.getStopCarGroupList()
                    );
                    // For example, 3 sale and 2 stop groups give 5 groups, sale first, when
                    // needCompleteAll is true, but only the 3 sale groups when it is false.
                    if (needCompleteAll && hasSale && hasStop) {
                        List<AscCarGroupEntity> carGroupList = new ArrayList<>();
                        carGroupList.addAll(ascCarListRsp.getSaleCarGroupList());
                        carGroupList.addAll(ascCarListRsp.getStopCarGroupList());
                        getView().showCarGroups(carGroupList);
                    } else {
                        // With no sale groups the stop list is shown whether or not it is empty,
                        // so the view can receive an empty or null list.
                        if(hasSale){
                            getView().showCarGroups(ascCarListRsp.getSaleCarGroupList());
                        }else {
                            getView().showCarGroups(ascCarListRsp.getStopCarGroupList());
                        }
                    }
                }
            }
        });
    }

}
