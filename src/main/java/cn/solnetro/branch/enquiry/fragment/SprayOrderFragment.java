/*
 * Runs the self-paid spray-paint order form. initViews binds the views, starts ServiceListTask to
 * fetch the spray services, and registers a receiver for plate strings. Each received plate starts
 * a CarInfoTask, whose result fills in the car model and the VIN line through updateCarInfo. The
 * service rows write chosen counts into the shared ServiceContentEntity list, and submitOrder
 * checks the plate or VIN, the car model and the services before opening
 * SelectMapLocationInquiryActivity. The receiver is unregistered in onDestroy.
 */
package cn.solnetro.branch.enquiry.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Space;
import android.widget.TextView;

import cn.callalin.android.core.api.async.AsyncExecutor;
import cn.callalin.android.core.api.async.WeakTask;
import cn.callalin.android.core.api.exception.InternalException;
import cn.callalin.android.core.config.AppConfig;
import cn.callalin.android.core.ui.DialogUtils;
import cn.callalin.android.core.utils.LogUtils;
import cn.solnetro.base.common.api.CarInfoApi;
import cn.solnetro.base.common.bean.ServiceData;
import cn.solnetro.base.common.helper.BroadcastHelper;
import cn.solnetro.base.enquiry.bean.ServiceContentEntity;
import cn.solnetro.base.order.bean.CarInfo;
import cn.solnetro.branch.R;
import cn.solnetro.branch.utils.StringUtils;
import cn.solnetro.branch.common.ClickTracker;
import cn.solnetro.branch.common.activity.SelectMapLocationInquiryActivity;
import cn.solnetro.branch.common.view.NewPlateView;
import cn.solnetro.branch.common.view.NumSelectView;
import cn.solnetro.branch.common.view.SelectCarBrandView;
import cn.solnetro.branch.enquiry.api.ServiceContentApi;

import com.sawa.module.base.BaseFragment;
import cn.callalin.android.core.utils.DensityUtils;
import com.sawa.module.view.NoScrollListView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 自费钣喷下单
 *
 */
public class SprayOrderFragment extends BaseFragment {

    /**
     * Listens for the GET_PLATE_STR action; it is registered in initViews and unregistered in
     * onDestroy.
     */
    private BroadcastReceiver plateReceiver;

    /**
     * Null until ServiceListTask delivers. After that it is the same list the adapter shows, so
     * the counts its rows write are what submitOrder reads.
     */
    private List<ServiceContentEntity> serviceList;

    private NewPlateView plateView;
    private SelectCarBrandView carBrandView;
    private TextView carFrameText;
    private Space spacer;
    private NoScrollListView serviceListView;
    private TextView submitButton;

    @Override
    protected void initViews(View view, Bundle savedInstanceState) {
        super.initViews(view, savedInstanceState);
        bindViews(getContentView());
        plateReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // An empty or missing plate is ignored, and each non-empty one starts a new
                // lookup.
                String plate = intent.getStringExtra("PLATE_STR");
                if (StringUtils.isNotEmpty(plate)) {
                    AsyncExecutor.execute(new CarInfoTask(SprayOrderFragment.this, plate));
                }
            }
        };
        BroadcastHelper.getManager().registerReceiver(plateReceiver, "cn.solnetro.branch.GET_PLATE_STR");

        // The services are requested once per initViews call; until they arrive the list shows
        // nothing.
        AsyncExecutor.execute(new ServiceListTask(this));
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitOrder();

                //统计
                ClickTracker.trackClick(getActivity(), "ClickSubmission6", "点击自费钣喷下单提交按钮", 1);
            }
        });
    }

    /**
     * Validation runs in order: a plate or frame number, then a car model, then at least one
     * service. The first failure shows its toast and stops.
     */
    private void submitOrder() {
        String plateStr = plateView.getPlate();
        String frameStr = plateView.getVin();
        // && binds tighter than ||, so this passes when either the plate or the VIN is non-empty
        // and differs from its placeholder text. For example, a plate still reading 添加车牌号 with a
        // VIN entered passes through the second half.
        if (!isEmpty(plateStr) && !"添加车牌号".equals(plateStr) || !isEmpty(frameStr) && !"添加车架号".equals(frameStr)) {
            if (carBrandView.getCarInfo() == null) {
                showToast("您还没有选择车型信息");
            } else {
                ArrayList<ServiceData> serviceDataList = new ArrayList<>();
                // Until the service list has loaded nothing can be chosen.
                for (ServiceContentEntity entity : serviceList != null ? serviceList : Collections.<ServiceContentEntity>emptyList()) {
                    // Only services with a count above zero are sent, each with its id, count and
                    // name.
                    if (entity.getSelectedNum() > 0) {
                        ServiceData data = new ServiceData();
                        data.setId(entity.getId());
                        data.setNum(entity.getSelectedNum());
                        data.setName(entity.getName());
                        serviceDataList.add(data);
                    }
                }

                if (serviceDataList.size() == 0) {
                    showToast("您还没有选择任何服务");
                } else {
                    CarInfo carInfo = carBrandView.getCarInfo();
                    // Whichever mode is not checked is reset to its placeholder on screen, so only
                    // the active input is sent. With plate mode on, for example, a VIN typed
                    // earlier is cleared.
                    if (plateView.isPlateChecked()) {
                        plateView.setVin("添加车架号");
                    } else {
                        plateView.setPlate("添加车牌号");
                    }
                    // Placeholders and nulls become null, so the car info carries either the plate
                    // or the VIN, never both.
                    String plate = plateView.getPlate() != null && !plateView.getPlate().equals("添加车牌号") ? plateView.getPlate() : null;
                    String vin = plateView.getVin() != null && !plateView.getVin().equals("添加车架号") ? plateView.getVin() : null;
                    carInfo.setCarNo(plate);
                    carInfo.setVin(vin);

                    // Passes the 钣喷 category, the car info and the chosen services; the other two
                    // arguments are null.
                    SelectMapLocationInquiryActivity.start(getActivity(), "钣喷", carInfo, null, serviceDataList, null);
                }
            }
        } else {
            DialogUtils.showToast("您还没有填写车牌号或车架号");
        }
    }

    /**
     * A null result hides the frame line and shows the spacer, but leaves the selected car model
     * unchanged.
     */
    private void updateCarInfo(CarInfo carInfo) {
        if (carInfo == null) {
            carFrameText.setVisibility(View.GONE);
            spacer.setVisibility(View.VISIBLE);
        } else {
            String vin = carInfo.getVin();
            boolean hasVin = StringUtils.isNotEmpty(vin);
            // The frame line and the spacer are shown exclusively, so exactly one of them is
            // visible.
            carFrameText.setVisibility(hasVin ? View.VISIBLE : View.GONE);
            // Only the form returned by StringUtils.maskString, called with 4 as its second
            // argument, is shown.
            carFrameText.setText(hasVin ? "车架号：" + StringUtils.maskString(vin, 4) : "");
            spacer.setVisibility(hasVin ? View.GONE : View.VISIBLE);
            // The looked-up car becomes the selection that submitOrder requires.
            carBrandView.setCarInfo(carInfo);
        }
    }

    /**
     * Must run before any field is used; initViews calls it first.
     */
    public void bindViews(View view) {
        plateView = (NewPlateView) view.findViewById(R.id.pv_plate_broker);
        carBrandView = (SelectCarBrandView) view.findViewById(R.id.select_car_brand_broker);
        carFrameText = (TextView) view.findViewById(R.id.tv_carFrame);
        spacer = (Space) view.findViewById(R.id.sp);
        serviceListView = (NoScrollListView) view.findViewById(R.id.lv_services_broker);
        submitButton = (TextView) view.findViewById(R.id.tv_submit);
    }

    private void setServiceList(List<ServiceContentEntity> serviceList) {
        // Sorts the delivered list in place by ascending displayOrder; for example, orders 3, 1, 2
        // become 1, 2, 3. The list must be non-null.
        Collections.sort(serviceList, new Comparator<ServiceContentEntity>() {
            @Override
            public int compare(ServiceContentEntity entity1, ServiceContentEntity entity2) {
                return entity1.getDisplayOrder() - entity2.getDisplayOrder();
            }
        });

        // Kept so that submitOrder reads the same entity objects whose counts the rows change.
        this.serviceList = serviceList;
        serviceListView.setAdapter(new ServiceItemAdapter(serviceList));
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_spary_order_broker;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Balances the registration made in initViews.
        BroadcastHelper.getManager().unregister(plateReceiver);
    }

    /**
     * Looks up the car for one plate. call fetches it through CarInfoApi, and onSuccess hands it
     * to the fragment given to the constructor, retrieved through getTarget.
     */
    private static final class CarInfoTask extends WeakTask {

        private final String plateNo;

        @Override
        public void onSuccess(Object result) {
            // updateCarInfo also handles a null result.
            deliverCarInfo((CarInfo) result);
        }

        @Override
        public Object call() throws InternalException {
            return fetchCarInfo();
        }

        public CarInfoTask(SprayOrderFragment fragment, String plateNo) {
            super(fragment);
            this.plateNo = plateNo;
        }

        public CarInfo fetchCarInfo() throws InternalException {
            return new CarInfoApi().fetchCarInfo(plateNo);
        }

        public void deliverCarInfo(CarInfo carInfo) {
            ((SprayOrderFragment) getTarget()).updateCarInfo(carInfo);
        }

        /**
         * Errors are shown in a toast. The car info on screen is left unchanged.
         */
        @Override
        public void onError(Exception e) {
            LogUtils.stackTraceToString(e);
            DialogUtils.showToast("获取车辆信息失败！（" + e.getMessage() + ")");
        }
    }

    /**
     * Builds one NumSelectView per service, capped at that service's max count and labeled with
     * its name. Changing the number writes it straight into the entity's selected count, and that
     * is how choices reach submitOrder.
     */
    private static final class ServiceItemAdapter extends BaseAdapter {

        private final List<ServiceContentEntity> services;

        public ServiceItemAdapter(List<ServiceContentEntity> services) {
            this.services = services;
        }

        @Override
        public int getCount() {
            return services.size();
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final ServiceContentEntity entity = services.get(position);

            NumSelectView numSelectView = new NumSelectView(AppConfig.getApplication());
            numSelectView.setMaxNum(entity.getMaxCount());
            numSelectView.setTextPrimary(entity.getName());
            // 12 dp of top and bottom padding, converted to pixels.
            numSelectView.setPadding(0, DensityUtils.dipToPx(AppConfig.getApplication(), 12.0F), 0, DensityUtils.dipToPx(AppConfig.getApplication(), 12.0F));
            numSelectView.setOnNumChangeListener(new NumSelectView.OnNumChangeListener() {
                @Override
                public void onNumChanged(int num, boolean edited) {
                    entity.setSelectedNum(num);
                }
            });

            return numSelectView;
        }
    }

    /**
     * Loads the spray services and hands them to setServiceList on the target fragment.
     */
    private static final class ServiceListTask extends WeakTask {

        @Override
        public void onSuccess(Object result) {
            deliverServices((List<ServiceContentEntity>) result);
        }

        @Override
        public Object call() {
            return fetchServices();
        }

        public ServiceListTask(SprayOrderFragment fragment) {
            super(fragment);
        }

        public List<ServiceContentEntity> fetchServices() {
            return new ServiceContentApi().fetchSprayServices();
        }

        public void deliverServices(List<ServiceContentEntity> serviceList) {
            ((SprayOrderFragment) getTarget()).setServiceList(serviceList);
        }

        @Override
        public void onError(Exception e) {
            // On failure serviceList stays null. Once the plate and car checks pass, submitOrder
            // then finds no chosen service and shows its no-service toast.
            LogUtils.stackTraceToString(e);
            DialogUtils.showToast("获取钣喷服务失败！");
        }
    }


}
