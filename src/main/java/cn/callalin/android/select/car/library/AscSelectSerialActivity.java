/*
 * Shows one brand's car series in a sectioned list and returns the chosen series to its caller.
 * SerialPresenter loads the groups for the brand id in the parameter and hands them to
 * showSerialGroups, which fills SerialListAdapter and sets the load view status. A tap either
 * finishes at once with the series (mode 1), or stores the series id in the parameter and opens
 * the next step with request code 1. onActivityResult then merges the chosen series into that
 * step's result and passes it back. selectedSerial is the state shared between the tap and that
 * callback.
 */
package cn.callalin.android.select.car.library;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import cn.callalin.android.core.utils.ListUtils;
import cn.callalin.android.core.utils.ToastUtils;
import cn.callalin.android.select.car.library.adapter.SerialListAdapter;
import cn.callalin.android.select.car.library.base.BaseActivity;
import cn.callalin.android.select.car.library.presenter.SerialPresenter;
import cn.callalin.android.select.car.library.view.SerialView;
import cn.callalin.android.select.car.library.model.entity.AscBrandEntity;
import cn.callalin.android.select.car.library.model.entity.AscSerialEntity;
import cn.callalin.android.select.car.library.model.entity.AscSerialGroupEntity;
import cn.callalin.android.select.car.library.widget.PinnedHeaderListView;
import cn.callalin.android.select.car.library.widget.loadview.LoadView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class AscSelectSerialActivity extends BaseActivity implements SerialView {

    PinnedHeaderListView listView;
    SerialListAdapter adapter;
    SerialPresenter presenter;
    AscSelectCarParam param;
    /**
     * The series tapped last. It is kept until the next step answers so it can be added to that
     * step's result, and it is cleared when that step returns without RESULT_OK.
     */
    AscSerialEntity selectedSerial;

    @Override
    protected int getLayoutId() {
        return R.layout.asc__select_serial_activity;
    }

    @Override
    protected void parseExtras(Bundle extras) {
        param = AscSelectNavigator.getParam(extras);
        // A brand id is required because every load passes it to the presenter; a missing
        // parameter or an id of 0 or less calls markFinish.
        if (param == null || param.getBrandId() <= 0) {
            markFinish();
        }
    }

    @Override
    protected boolean isLoadViewEnabled() {
        return true;
    }

    @Override
    protected void onRefresh() {
        // Uses the presenter created in loadData, so this must not run before loadData.
        showLoading();
        presenter.loadSerialList(String.valueOf(param.getBrandId()), param.getFilterEnabled());
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        listView = (PinnedHeaderListView) findViewById(R.id.list_select_serial_list);
        // The optional "all series" row is added as a list header, so it takes position 0 and the
        // grouped rows follow it.
        if (param.getShowAllSerial()) {
            View allHeaderView = LayoutInflater.from(this).inflate(
                    R.layout.asc__select_serial_car_item, listView, false);
            TextView textView = (TextView) allHeaderView.findViewById(R.id.tv_select_serial_car_name);
            TextView priceView = (TextView) allHeaderView.findViewById(R.id.tv_select_serial_car_price);
            View divider = allHeaderView.findViewById(R.id.view_select_serial_car_divider);
            textView.setText(AscSerialEntity.ALL.getName());
            priceView.setText(null);
            divider.setVisibility(View.GONE);
            listView.addHeaderView(allHeaderView);
        }
        listView.setOnItemClickListener(new PinnedHeaderListView.HeaderItemClickListener() {
            @Override
            public void onHeaderClick(AdapterView<?> parent, View view, int position, long id) {
                // Position 0 means the "all" row only when that header was added; the reply then
                // carries AscSerialEntity.ALL instead of a real series.
                if (param.getShowAllSerial() && position == 0) {
                    Intent data = new Intent();
                    AscSelectCarResult result = new AscSelectCarResult();
                    result.setSerialEntity(AscSerialEntity.ALL);
                    AscSelectNavigator.putResult(data, result);
                    setResult(Activity.RESULT_OK, data);
                    finish();
                }
            }

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int groupPosition, int childPosition, int rawPosition, long id) {
                AscSerialEntity serialEntity = adapter.getSerial(groupPosition, childPosition);
                if (serialEntity != null) {
                    // A tapped series whose id is in the excluded list is refused with a toast and
                    // the screen stays open. The tip resource is used when its id is positive;
                    // otherwise the tip text is shown.
                    ArrayList<Long> excludedSerialIds = param.getExcludedSerialIds();
                    if (ListUtils.isNotEmpty(excludedSerialIds)) {
                        // 判断排除车系
                        Long excludedId;
                        for (Iterator<Long> it = excludedSerialIds.iterator(); it.hasNext(); ) {
                            excludedId = it.next();
                            if (excludedId != null && excludedId == serialEntity.getId()) {
                                if (param.getTipResId() > 0) {
                                    ToastUtils.showToast(param.getTipResId());
                                } else {
                                    ToastUtils.showToast(param.getExcludedSerialTip());
                                }
                                return;
                            }
                        }
                    }

                    selectedSerial = serialEntity;
                    // Mode 1 ends the selection at the series; any other mode continues to the car
                    // step.
                    if (param.getMode() == 1) {
                        Intent data = new Intent();
                        AscSelectCarResult result = new AscSelectCarResult();
                        result.setSerialEntity(selectedSerial);
                        AscSelectNavigator.putResult(data, result);
                        setResult(Activity.RESULT_OK, data);
                        finish();
                    } else {
                        // 进入到车款列表页面
                        param.setSerialId(selectedSerial.getId());
                        // The series id was just written into the shared param object that is sent
                        // here, so with mode 2 and a positive id the navigator opens
                        // AscSelectCarActivity. Request code 1 is the one onActivityResult
                        // handles.
                        AscSelectNavigator.start(AscSelectSerialActivity.this, param, 1);
                    }
                }
            }

            @Override
            public void onSectionClick(AdapterView<?> parent, View view, int groupPosition, int rawPosition, long id) {

            }
        });
    }

    @Override
    protected void loadData() {
        presenter = new SerialPresenter(this);
        presenter.loadSerialList(String.valueOf(param.getBrandId()), param.getFilterEnabled());
        // The adapter starts with no groups; showSerialGroups fills it once the presenter answers.
        adapter = new SerialListAdapter(this, null);
        listView.setAdapter(adapter);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A presenter exists only after loadData has run.
        if (presenter != null) {
            presenter.detach();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 1:
                // getResult never returns null, so an OK reply with no extra is still forwarded
                // and carries only the series.
                AscSelectCarResult result = AscSelectNavigator.getResult(data);
                if (resultCode == Activity.RESULT_OK
                        && result != null) {
                    Intent rData = new Intent();

                    // Adds the series chosen on this screen to the car step's result, so the
                    // caller receives both in one reply.
                    if (selectedSerial != null) {
                        result.setSerialEntity(selectedSerial);
                    }

                    AscSelectNavigator.putResult(rData, result);
                    setResult(Activity.RESULT_OK, rData);
                    finish();
                } else {
                    // 如果车款选择页面返回结果为空
                    // 那么就把先前选择的车系给清空
                    selectedSerial = null;
                }
                break;
        }
    }

    @Override
    public String getStatName() {
        return "选择车系";
    }

    @Override
    public void showContent() {
        getLoadView().setStatus(LoadView.Status.NO_NETWORK);
    }

    @Override
    public void showBrand(AscBrandEntity brandEntity) {

    }

    @Override
    public void showLoadError() {
        getLoadView().setStatus(LoadView.Status.ERROR);
    }

    @Override
    public void showSerialGroups(List<AscSerialGroupEntity> serialGroups) {
        adapter.setGroups(serialGroups);
        // An empty group list shows the NO_DATA state instead of a blank list.
        getLoadView().setStatus(adapter.isEmpty() ? LoadView.Status.NO_DATA : LoadView.Status.HAS_DATA);
    }
}
