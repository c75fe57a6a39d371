/*
 * Lists the cars of one serial in groups, optionally topped by an "all cars" row, and returns the
 * tapped car to the caller. parseExtras ends the screen unless the param has a positive serial id.
 * loadData builds the adapter and the presenter, and the presenter reports back through
 * showCarGroups, showError or showErrorMessage, each of which sets the load view status. Tapping
 * the car that was already selected still attaches a result but reports it as RESULT_CANCELED.
 */
package cn.callalin.android.select.car.library;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import cn.callalin.android.select.car.library.adapter.CarListAdapter;
import cn.callalin.android.select.car.library.adapter.CheckableCarListAdapter;
import cn.callalin.android.select.car.library.base.BaseActivity;
import cn.callalin.android.select.car.library.model.entity.AscCarEntity;
import cn.callalin.android.select.car.library.model.entity.AscCarGroupEntity;
import cn.callalin.android.select.car.library.presenter.CarPresenter;
import cn.callalin.android.select.car.library.view.CarView;
import cn.callalin.android.select.car.library.widget.PinnedHeaderListView;
import cn.callalin.android.select.car.library.widget.loadview.LoadView;

import java.util.List;

public class AscSelectCarActivity extends BaseActivity implements CarView {

    PinnedHeaderListView carListView;
    CarListAdapter carAdapter;

    CarPresenter carPresenter;

    AscSelectCarParam carParam;
    /**
     * Car already chosen by the caller; a value of 0 or less means none. It decides which adapter
     * is used and when a tap counts as a cancel.
     */
    long selectedCarId;

    @Override
    protected int getLayoutId() {
        return R.layout.asc__select_car_activity;
    }

    @Override
    protected void parseExtras(Bundle db) {
        carParam = AscSelectNavigator.getCarParam(db);
        if (carParam == null || carParam.getSerialId() <= 0) {
            // A missing param or a serial id of 0 or less ends the screen here, and selectedCarId
            // keeps its default of 0.
            markFinish();
            return;
        }

        selectedCarId = carParam.getSelectedCarId();
    }

    @Override
    protected void initViews(Bundle db) {
        carListView = (PinnedHeaderListView) findViewById(R.id.list_select_car_list);

        if (carParam.getShowAllCar()) {
            View carListHeader = LayoutInflater.from(this).inflate(R.layout.asc__select_serial_car_item, carListView, false);
            TextView headerName = (TextView) carListHeader.findViewById(R.id.tv_select_serial_car_name);
            TextView headerPrice = (TextView) carListHeader.findViewById(R.id.tv_select_serial_car_price);
            View headerDivider = carListHeader.findViewById(R.id.view_select_serial_car_divider);

            headerName.setText(AscCarEntity.ALL.getName());
            headerPrice.setText(null);
            headerDivider.setVisibility(View.GONE);

            carListView.addHeaderView(carListHeader);
        }

        carListView.setOnItemClickListener(new PinnedHeaderListView.HeaderItemClickListener() {

            @Override
            public void onHeaderClick(AdapterView<?> parent, View view, int position, long id) {
                // The "all cars" row is the only header added here, so when it exists it sits at
                // position 0.
                if (carParam.getShowAllCar() && position == 0)
                    selectCar(AscCarEntity.ALL);
            }

            @Override
            public void onGroupClick(AdapterView<?> parent, View view, int groupPosition, int position, long id) {
            }

            @Override
            public void onChildClick(AdapterView<?> parent, View view, int groupPosition, int childPosition, int position, long identity) {
                selectCar(carAdapter.getCar(groupPosition, childPosition));
            }

            private void selectCar(AscCarEntity car) {
                if (car != null) {
                    Intent intent = new Intent();
                    AscSelectCarResult carResult = new AscSelectCarResult();
                    carResult.setCarEntity(car);
                    AscSelectNavigator.putResult(intent, carResult);

                    // For example, with selectedCarId 42, tapping car 42 sets RESULT_CANCELED,
                    // while tapping any other car sets RESULT_OK; both carry the same kind of
                    // result intent.
                    boolean selectCurrentCar = selectedCarId > 0 && car.getId() == selectedCarId;
                    setResult(selectCurrentCar ? Activity.RESULT_CANCELED : Activity.RESULT_OK, intent);
                    finish();
                }
            }
        });
    }

    @Override
    protected boolean isLoadViewEnabled() {
        return true;
    }

    @Override
    protected void onRefresh() {
        showLoading();
        // Reuses the presenter and adapter built in loadData and only repeats the request.
        carPresenter.loadCarList(carParam.getSerialId(), carParam.getFilterEnabled());
    }

    @Override
    protected void loadData() {

        // car list adapter
        if (selectedCarId > 0) {
            // With a car preselected, the checkable adapter is given its id; both adapters start
            // with null data until showCarGroups runs.
            carAdapter = new CheckableCarListAdapter(this, null, selectedCarId);
        } else carAdapter = new CarListAdapter(this, null);

        carListView.setAdapter(carAdapter);

        // car list presenter
        carPresenter = new CarPresenter(this);

        carPresenter.loadCarList(carParam.getSerialId(), carParam.getFilterEnabled());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (carPresenter != null) {
            carPresenter.detach();
        }
    }

    @Override
    public String getStatName() {
        return "选择车型";
    }

    @Override
    public void showErrorMessage(String message) {
        // The message is ignored; only the load view changes to its no-network state.
        getLoadView().setStatus(LoadView.Status.NO_NETWORK);
    }

    @Override
    public void showError(int code, String message) {
        // Both the code and the message are ignored, and a generic error state is shown.
        getLoadView().setStatus(LoadView.Status.ERROR);
    }

    @Override
    public void showCarGroups(List<AscCarGroupEntity> groups) {
        carAdapter.setGroups(groups);
        // Emptiness is read from the adapter after the new groups are set.
        getLoadView().setStatus(carAdapter.isEmpty() ? LoadView.Status.NO_DATA : LoadView.Status.HAS_DATA);
    }
}
