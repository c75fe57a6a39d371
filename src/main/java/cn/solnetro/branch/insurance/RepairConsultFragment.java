/*
 * Runs the maintenance enquiry form: it loads the maintenance service list in the background,
 * fills in car details when a plate broadcast arrives, and checks the form when the user submits.
 * On submit, it checks the plate or VIN, the car model and the chosen services, then uploads the
 * repair-part images. Only after the upload returns paths does it build the car info and service
 * list and open the map location screen. The host activity supplies the source id and any report
 * car data in onAttach, and initViews uses that data to pre-fill the form.
 */
package cn.solnetro.branch.insurance;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Space;
import android.widget.TextView;

import cn.callalin.android.core.api.async.AsyncExecutor;
import cn.callalin.android.core.api.async.WeakTask;
import cn.callalin.android.core.api.exception.InternalException;
import cn.callalin.android.core.ui.DialogUtils;
import cn.callalin.android.core.utils.ListUtils;
import cn.callalin.android.core.utils.LogUtils;
import cn.solnetro.base.common.api.CarInfoApi;
import cn.solnetro.base.common.api.ImageUploadTask;
import cn.solnetro.base.common.bean.ServiceData;
import cn.solnetro.base.common.helper.BroadcastHelper;
import cn.solnetro.base.enquiry.bean.ServiceContentEntity;
import cn.solnetro.base.order.bean.CarInfo;
import cn.solnetro.branch.R;
import cn.solnetro.branch.common.EventTracker;
import cn.solnetro.branch.common.activity.SelectMapLocationInquiryActivity;
import cn.solnetro.branch.common.view.EnquiryContentView;
import cn.solnetro.branch.common.view.NewPlateView;
import cn.solnetro.branch.common.view.SelectCarBrandView;
import cn.solnetro.branch.enquiry.MaintainServiceAdapter;
import cn.solnetro.branch.enquiry.activity.RepairEnquiryActivity;
import cn.solnetro.branch.enquiry.api.ServiceContentApi;
import cn.solnetro.branch.rush.bean.TestReportCarInfo;
import cn.solnetro.branch.utils.StringUtils;

import com.sawa.module.base.BaseFragment;
import com.sawa.module.view.NoScrollListView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class RepairConsultFragment extends BaseFragment {

    private NewPlateView plateView;
    private SelectCarBrandView carBrandView;
    private TextView carFrameText;
    private Space spacer;
    private NoScrollListView serviceList;
    private EnquiryContentView consultContent;
    private TextView submitButton;

    /**
     * Set by showServices once the sorted list arrives; null until then, which the submit check
     * treats as no service selected.
     */
    private List<ServiceContentEntity> services;
    private String sourceId ; //页面来源Id
    /**
     * Car data from the host activity's report, used only by initViews to pre-fill plate and
     * model.
     */
    private TestReportCarInfo reportCarInfo;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_repair_consult;
    }

    // 广播
    private BroadcastReceiver plateReceiver;

    /**
     * Remote image paths from the last upload; cleared and refilled on each upload so resubmitting
     * never duplicates entries.
     */
    private ArrayList<String> imagePaths;
    private ArrayList<ServiceData> serviceDataList;
    /**
     * The car model view's CarInfo object, changed in place with the chosen plate or VIN before it
     * is passed on.
     */
    private CarInfo carInfo;


    @Override
    protected void onContentViewCreated(View view, Bundle savedInstanceState) {
        super.onContentViewCreated(view, savedInstanceState);
        initViews(getContentView());
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventTracker.onEvent(getActivity(), "ClickSubmission3", "点击维保询价提交按钮", 1);
                submitEnquiry();
            }
        });
        // 获取服务项目
        AsyncExecutor.execute(new ServicesCallback(this));

        // 监听车牌号回填广播
        plateReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Only a non-empty PLATE_STR extra starts a lookup; an empty broadcast leaves the
                // shown car data as it is.
                String plateStr = intent.getStringExtra("PLATE_STR");
                if (StringUtils.isNotEmpty(plateStr)) {
                    AsyncExecutor.execute(new CarInfoCallback(RepairConsultFragment.this, plateStr));
                }
            }
        };
        // Registered here and removed in onDestroy, so plate lookups reach this fragment for as
        // long as it exists.
        BroadcastHelper.getManager().registerReceiver(plateReceiver, "cn.solnetro.branch.GET_PLATE_STR");
    }

    /**
     * 提交
     */
    private void submitEnquiry() {
        // 检查
        String plate = plateView.getPlate();
        String carFrame = plateView.getVin();

        // Passes if either field holds real text rather than its placeholder, e.g. an empty plate
        // with VIN "ABC" still passes.
        if (!((!isTextEmpty(plate) && !"添加车牌号".equals(plate))
                || (!isTextEmpty(carFrame) && !"添加车架号".equals(carFrame)))) {
            DialogUtils.showToast("您还没有填写车牌号或车架号");
            return;
        }

        // A CarInfo with an empty brand id counts as no model chosen.
        if (carBrandView.getCarInfo() == null ||
                TextUtils.isEmpty(carBrandView.getCarInfo().getBrandId())) {
            DialogUtils.showToast("您还没有选择车型信息");
            return;
        }

        // A service counts as chosen when its selectedNum is above zero; one such item is enough
        // to continue.
        boolean hasSelectService = false;
        if (ListUtils.isNotEmpty(services)) {
            for (ServiceContentEntity item : services) {
                if (item.getSelectedNum() > 0) {
                    hasSelectService = true;
                    break;
                }
            }
        }

        if (!hasSelectService) {
            DialogUtils.showToast("您还没有选择服务项目");
            return;
        }


        // 上传需要上传的图片
        AsyncExecutor.execute(new ImageUploadTask<Activity>(getActivity(), consultContent.getNeedUpLoadImagePaths()) {
            @Override
            public void onUploaded(List<String> localPath) {
                // An empty upload result ends submission, so at least one image is required for
                // this enquiry.
                if (ListUtils.isEmpty(localPath)) {
                    DialogUtils.showToast("您还没有上传维修部位图片");
                    return;
                }


                imagePaths.clear();
                for (String remotePath : localPath) {
                    imagePaths.add(remotePath);
                }

                // Read again after the upload, so a model changed while uploading is the one sent.
                carInfo = carBrandView.getCarInfo();

                // 只保留当前选中的一种输入方式
                if (plateView.isPlateChecked()) {
                    // Resetting the unused field to its placeholder makes the next lines map it to
                    // null, e.g. plate "X" and VIN "Y" with plate checked give carNo "X" and vin
                    // null.
                    plateView.setVin("添加车架号");
                } else {
                    plateView.setPlate("添加车牌号");
                }
                String plate = (plateView.getPlate() != null && !plateView.getPlate().equals("添加车牌号")) ? plateView.getPlate() : null;
                String vin = (plateView.getVin() != null && !plateView.getVin().equals("添加车架号")) ? plateView.getVin() : null;
                carInfo.setCarNo(plate);
                carInfo.setVin(vin);
                // Rebuilt on each submit from the services list, keeping only items whose
                // selectedNum is above zero.
                serviceDataList = new ArrayList<ServiceData>();
                for (ServiceContentEntity item : services) {
                    if (item.getSelectedNum() > 0) {
                        ServiceData tmp = new ServiceData();
                        tmp.setName(item.getName());
                        // Quantity is sent as 1 whatever selectedNum is, so a service chosen 3
                        // times is sent with num 1.
                        tmp.setNum(1);
                        tmp.setId(item.getId());
                        serviceDataList.add(tmp);
                    }
                }

                // sourceId goes along as well, and is null when the host reported detection id
                // "0".
                SelectMapLocationInquiryActivity.startWithSource(RepairConsultFragment.this.getActivity(), "维保",  carInfo , imagePaths,
                        serviceDataList , consultContent.getTextContent(),sourceId);
            }
        });
    }


    private void showServices(List<ServiceContentEntity> serviceContentEntities) {
        // Keeps the list so submitEnquiry can read each item's selectedNum, which the adapter's
        // rows update.
        services = serviceContentEntities;
        serviceList.setAdapter(new MaintainServiceAdapter(serviceContentEntities, getFragmentManager(), getActivity()));
    }

    private void showCarInfo(CarInfo carInfo) {
        // With no car found, the frame-number line is hidden and the spacer takes its place;
        // otherwise the spacer is left unchanged.
        if (carInfo == null) {
            carFrameText.setVisibility(View.GONE);
            spacer.setVisibility(View.VISIBLE);
        } else {
            // The frame line shows only for a non-empty VIN, formatted through StringUtils.format
            // with 4.
            String carFrame = carInfo.getVin();
            boolean isCarFrameVisible = StringUtils.isNotEmpty(carFrame);
            carFrameText.setVisibility(!isCarFrameVisible ? View.GONE : View.VISIBLE);
            carFrameText.setText(
                    isCarFrameVisible ?
                            "车架号：" + StringUtils.format(carFrame, 4) :
                            "");
            carBrandView.setCarInfo(carInfo);
        }
    }

    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);
        // The host must be a RepairEnquiryActivity or this cast throws; report data is read only
        // when a detection id exists.
        if (((RepairEnquiryActivity) activity).getDetectionId() != null){
            sourceId = ((RepairEnquiryActivity) activity).getDetectionId()
                    .equals("0") ?null : ((RepairEnquiryActivity) activity).getDetectionId();
            reportCarInfo = ((RepairEnquiryActivity) activity).getCarInfo();
        }
    }



    public void initViews(View contentView) {
        // Created here because the upload callback clears and fills this list without checking for
        // null.
        imagePaths = new ArrayList<>();
        plateView = (NewPlateView) contentView.findViewById(R.id.pv_plate);
        carBrandView = (SelectCarBrandView) contentView.findViewById(R.id.select_car_brand);
        carFrameText = (TextView) contentView.findViewById(R.id.tv_carFrame);
        spacer = (Space) contentView.findViewById(R.id.sp);
        serviceList = (NoScrollListView) contentView.findViewById(R.id.lv_services_broker);
        consultContent = (EnquiryContentView) contentView.findViewById(R.id.consult_content);
        submitButton = (TextView) contentView.findViewById(R.id.tv_submit);

        // Copies the report's car fields into a new CarInfo; numeric ids become strings by
        // concatenation, e.g. 12 becomes "12".
        if (reportCarInfo != null){
            plateView.setPlate( reportCarInfo.getCarNo() );
            CarInfo carInfo =new CarInfo();
            carInfo.setCarNo( reportCarInfo.getCarNo() );
            carInfo.setBrandId( "" + reportCarInfo.getBrandId());
            carInfo.setBrandName( reportCarInfo.getBrandName() );
            carInfo.setSeriesName( reportCarInfo.getSeriesName() );
            carInfo.setSeriesId( "" + reportCarInfo.getSeriesId() );
            carInfo.setStyleId(""+reportCarInfo.getModelId());
            carInfo.setStyleName(reportCarInfo.getModelName());
            carInfo.setLogo(reportCarInfo.getLogo());
            carBrandView.setCarInfo(carInfo);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onContentViewCreated, so the manager keeps no receiver
        // after this fragment is destroyed.
        BroadcastHelper.getManager().unregister(plateReceiver);
    }

    /**
     * 获取车辆信息
     */
    private static final class CarInfoCallback extends WeakTask {
        /**
         * Plate string from the broadcast, kept so call() can run the lookup in the background.
         */
        private final String plateNumber;

        @Override
        public void onSuccess(Object data) {
            // Hands the result to the fragment through WeakTask's target; a null result shows the
            // empty car state.
            onCarInfoLoaded((CarInfo)data);
        }

        @Override
        public Object call() throws InternalException {
            return loadCarInfo();
        }

        CarInfoCallback(RepairConsultFragment repairConsultFragment, String plateNumber) {
            super(repairConsultFragment);
            this.plateNumber = plateNumber;
        }

        public CarInfo loadCarInfo() throws InternalException {
            return new CarInfoApi().fetchCarInfo(this.plateNumber);
        }

        public void onCarInfoLoaded(CarInfo carInfo) {
            ((RepairConsultFragment) this.getTarget()).showCarInfo(carInfo);
        }

        @Override
        public void onError(Exception e) {
            // Failures are logged and shown as a toast with the exception message; the form stays
            // as it was.
            LogUtils.stackTraceToString(e);
            Log.w("RepairConsultFragment", "fetchCarInfo failed", e);
            DialogUtils.showToast("获取车辆信息失败（" + e.getMessage() + "）");
        }
    }

    /**
     * 获取维修服务
     */
    private static final class ServicesCallback extends WeakTask {

        @Override
        public void onSuccess(Object data) {
            // Unchecked cast; the result is expected to be the list returned by loadServices.
            onServicesLoaded((List<ServiceContentEntity>) data);
        }

        @Override
        public Object call() {
            return loadServices();
        }

        ServicesCallback(RepairConsultFragment repairConsultFragment) {
            super(repairConsultFragment);
        }

        public List<ServiceContentEntity> loadServices() {
            return new ServiceContentApi().fetchMaintainServices();
        }

        public void onServicesLoaded(List<ServiceContentEntity> serviceContentEntities) {
            // Sorts in place by displayOrder ascending, e.g. orders 3, 1, 2 end up as 1, 2, 3
            // before the adapter is made.
            Collections.sort(serviceContentEntities, new Comparator<ServiceContentEntity>() {
                @Override
                public int compare(ServiceContentEntity lhs, ServiceContentEntity rhs) {
                    return lhs.getDisplayOrder() - rhs.getDisplayOrder();
                }
            });

            ((RepairConsultFragment) this.getTarget()).showServices(serviceContentEntities);
        }

        @Override
        public void onError(Exception e) {
            LogUtils.stackTraceToString(e);
            DialogUtils.showToast("请求服务内容失败（" + e.getMessage() + "）");
        }
    }
}
