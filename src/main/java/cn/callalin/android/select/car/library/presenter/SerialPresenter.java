/*
 * Loads the serials of one brand for a SerialView: it shows the brand, then either the merged show
 * and hide groups or just one of those lists. The groups are merged only when needCompleteAll is
 * set and both lists are non-empty. Otherwise the show list is used if it is non-empty, and the
 * hide list if not. The last response is kept in serialListRsp.
 */
package cn.callalin.android.select.car.library.presenter;

import android.text.TextUtils;

import cn.callalin.android.core.utils.ListUtils;
import cn.callalin.android.select.car.library.base.BasePresenter;
import cn.callalin.android.select.car.library.model.AbstractListener;
import cn.callalin.android.select.car.library.model.entity.AscSerialGroupEntity;
import cn.callalin.android.select.car.library.model.entity.AscSerialListRsp;
import cn.callalin.android.select.car.library.model.request.SerialListRequest;
import cn.callalin.android.select.car.library.view.SerialView;

import java.util.ArrayList;
import java.util.List;

public class SerialPresenter extends BasePresenter<SerialView> {

    private AscSerialListRsp serialListRsp;

    public SerialPresenter(SerialView view) {
        setView(view);
    }

    public void loadSerialList(String brandId, final boolean needCompleteAll) {
        // A null or empty brand id sends no request and calls nothing on the view.
        if (TextUtils.isEmpty(brandId)) {
            return;
        }
        SerialListRequest request = new SerialListRequest(brandId);
        request.requestSerialList(new AbstractListener<AscSerialListRsp>() {
            // A message-only failure, which AbstractListener uses for HttpException, calls
            // showContent; a coded failure calls showLoadError.
            @Override
            public void onError(String message) {
                if (getView() != null) {
                    getView().showContent();
                }
            }

            @Override
            public void onErrorWithCode(int errorCode, String message) {
                if (getView() != null) {
                    getView().showLoadError();
                }
            }

            @Override
            public void onSuccess(AscSerialListRsp ascSerialListRsp) {
                serialListRsp = ascSerialListRsp;
                // The response is expected to be non-null here: its brand is shown before any
                // groups.
                if (getView() != null) {
                    getView().showBrand(ascSerialListRsp.getBrand());
                    boolean hasShow = ListUtils.isNotEmpty(serialListRsp.getShowList());
                    boolean hasHide = ListUtils.isNotEmpty(serialListRsp.getHideList());
                    // For example, 4 show groups and 1 hide group give 5 groups in that order when
                    // needCompleteAll is true, and otherwise only the 4 show groups. With no show
                    // groups the hide list is passed even if it is empty.
                    if (needCompleteAll && hasShow && hasHide) {
                        List<AscSerialGroupEntity> serialGroupList = new ArrayList<>();
                        serialGroupList.addAll(serialListRsp.getShowList());
                        serialGroupList.addAll(serialListRsp.getHideList());
                        getView().showSerialGroups(serialGroupList);
                    } else {
                        if (hasShow) {
                            getView().showSerialGroups(serialListRsp.getShowList());
                        } else {
                            getView().showSerialGroups(serialListRsp.getHideList());
                        }

                    }
                }
            }

            @Override
            public void onFinish() {

            }
        });
    }

}
