/*
 * Runs the tire enquiry form: it loads the tire service types in the background and turns each one
 * into a quantity picker row. A plate broadcast triggers a car lookup that fills in the frame
 * number and model. On submit, it checks the plate or VIN and the model, then builds the service
 * list from the picker rows by position. It writes the plate and VIN into the model view's
 * CarInfo, uploads the images, and opens the map location screen only if the upload returns paths.
 */
package cn.solnetro.branch.insurance;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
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
import cn.solnetro.branch.common.view.NumSelectView;
import cn.solnetro.branch.common.view.SelectCarBrandView;
import cn.solnetro.branch.enquiry.api.ServiceContentApi;
import cn.solnetro.branch.utils.StringUtils;

import com.sawa.module.base.BaseFragment;
import cn.callalin.android.core.utils.DensityUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * 轮胎询价界面
 */
public class TireEnquiryFragment extends BaseFragment {
    private NewPlateView plateView;
    private SelectCarBrandView carBrandView;
    private TextView carFrameText;
    private Space spacer;
    /**
     * Holds one NumSelectView per tire service, in the same order as services; submitEnquiry
     * relies on this to match row i to services.get(i).
     */
    private LinearLayout serviceContainer;
    private EnquiryContentView consultContent;
    private TextView submitButton;

    private List<ServiceContentEntity> services;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_tire_enquiry;
    }

    // 广播
    private BroadcastReceiver plateReceiver;

    /**
     * Remote image paths from the latest upload, cleared before each refill.
     */
    private ArrayList<String> imagePaths;
    /**
     * Rebuilt on every submit from the picker rows whose count is above zero.
     */
    private ArrayList<ServiceData> serviceDataList;

    @Override
    protected void onContentViewCreated(View view, Bundle savedInstanceState) {
        super.onContentViewCreated(view, savedInstanceState);
        initViews(getContentView());
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventTracker.onEvent(getActivity(), "ClickSubmission2", "点击轮胎询价提交按钮", 1);
                submitEnquiry();
            }
        });

        // 监听车牌号回填广播
        plateReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Only a non-empty plate from the broadcast starts a car lookup.
                String plateStr = intent.getStringExtra("PLATE_STR");
                if (StringUtils.isNotEmpty(plateStr)) {
                    AsyncExecutor.execute(new CarInfoCallback(TireEnquiryFragment.this, plateStr));
                }
            }
        };
        // The receiver stays registered until onDestroy, so later plate broadcasts also reach this
        // fragment.
        BroadcastHelper.getManager().registerReceiver(plateReceiver, "cn.solnetro.branch.GET_PLATE_STR");
        // Services load after the views and receiver are set up, so showServices can add rows to
        // serviceContainer.
        AsyncExecutor.execute(new ServicesCallback(this));
    }

    /**
     * 提交
     */
    private void submitEnquiry() {
        // 检查

        String plate = plateView.getPlate() != null && !plateView.getPlate().equals("添加车牌号") ?plateView.getPlate() :  null;
        // Placeholder text becomes null here, so later null checks and the CarInfo fields never
        // hold a placeholder.
        String carFrame = plateView.getVin() != null && !plateView.getVin().equals("添加车架号") ?plateView.getVin() : null;

        // Passes when either a plate or a VIN was entered.
        if (!((!isTextEmpty(plate) && !"添加车牌号".equals(plate))
                || (!isTextEmpty(carFrame) && !"添加车架号".equals(carFrame)))) {
            DialogUtils.showToast("您还没有填写车牌号或车架号");
            return;
        }

        // A missing CarInfo or an empty brand id stops submission with a message.
        if (carBrandView.getCarInfo() == null ||
                TextUtils.isEmpty(carBrandView.getCarInfo().getBrandId())) {
            showMessage("您还没有选择车型信息");
            return;
        }

        serviceDataList = new ArrayList<>();
        for (int i = 0; i < serviceContainer.getChildCount(); i++) {
            // Every child is cast to NumSelectView, so the container must hold only the rows that
            // showServices adds.
            NumSelectView childView = (NumSelectView) serviceContainer.getChildAt(i);
            if (childView.getCurrentNum() > 0) {
                ServiceContentEntity serviceContentEntity = services.get(i);
                ServiceData serviceData = new ServiceData();
                serviceData.setId(serviceContentEntity.getId());
                serviceData.setName(serviceContentEntity.getName());
                // The picker's count is sent as the quantity, e.g. with rows A = 0 and B = 2 the
                // list holds only B with num 2.
                serviceData.setNum(childView.getCurrentNum());
                serviceDataList.add(serviceData);
            }
        }

        // Submission needs at least one row with a count above zero.
        if (ListUtils.isEmpty(serviceDataList)) {
            showMessage("您还没有选择轮胎数量");
            return;
        }

        // Both values are written before the upload, so a null plate or VIN clears any earlier
        // value on this CarInfo.
        carBrandView.getCarInfo().setCarNo(plate);
        carBrandView.getCarInfo().setVin(carFrame);

        // 上传需要上传的图片
        AsyncExecutor.execute(new ImageUploadTask<Activity>(getActivity(), consultContent.getNeedUpLoadImagePaths()) {
            @Override
            public void onUploaded(List<String> localPath) {
                // With no uploaded paths, a toast is shown and the location screen is not opened.
                if (ListUtils.isEmpty(localPath)) {
                    DialogUtils.showToast("必须上传询价图片");
                } else {
                    imagePaths.clear();
                    for (String remotePath : localPath) {
                        imagePaths.add(remotePath);
                    }

                    // Passes the same CarInfo changed above, along with the paths, the chosen
                    // services and the free text.
                    SelectMapLocationInquiryActivity.start(TireEnquiryFragment.this.getActivity(), "轮胎",  carBrandView.getCarInfo() ,imagePaths,
                            serviceDataList , consultContent.getTextContent());

              }
            }
        });
    }


    /**
     * The spacer shows exactly when the frame line is hidden, including when no car is found.
     */
    private void showCarInfo(CarInfo carInfo) {
        if (carInfo == null) {
            carFrameText.setVisibility(View.GONE);
            spacer.setVisibility(View.VISIBLE);
        } else {
            String carFrame = carInfo.getVin();
            boolean isCarFrameVisible = StringUtils.isNotEmpty(carFrame);
            carFrameText.setVisibility(isCarFrameVisible ? View.VISIBLE : View.GONE);
            carFrameText.setText(isCarFrameVisible ? ("车架号：" + StringUtils.format(carFrame, 4)) : "");
            spacer.setVisibility(isCarFrameVisible ? View.GONE : View.VISIBLE);
            carBrandView.setCarInfo(carInfo);
        }
    }

    /**
     * Appends one quantity picker per service, so each row's index matches its index in services.
     */
    private void showServices(List<ServiceContentEntity> serviceContentEntities) {
        services = serviceContentEntities;
        for (ServiceContentEntity item : services) {
            NumSelectView numSelectView = new NumSelectView(getContext());
            // Adds 12 dp of top and bottom padding, turned into pixels for this screen's density.
            numSelectView.setPadding(0, DensityUtils.dpToPx(getContext(), 12), 0, DensityUtils.dpToPx(getContext(), 12));
            numSelectView.setTextPrimary(item.getName());
            // Limits each picker to the service's maxCount.
            numSelectView.setMaxNum(item.getMaxCount());
            serviceContainer.addView(numSelectView);
        }
    }

    public void initViews(View contentView) {
        // Created here because the upload callback fills this list without a null check.
        imagePaths = new ArrayList<>();
        plateView = (NewPlateView) contentView.findViewById(R.id.pv_plate);
        carBrandView = (SelectCarBrandView) contentView.findViewById(R.id.select_car_brand);
        carFrameText = (TextView) contentView.findViewById(R.id.tv_carFrame);
        spacer = (Space) contentView.findViewById(R.id.sp);
        serviceContainer = (LinearLayout) contentView.findViewById(R.id.ll_services);
        consultContent = (EnquiryContentView) contentView.findViewById(R.id.consult_content);
        submitButton = (TextView) contentView.findViewById(R.id.tv_submit);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes the receiver added in onContentViewCreated.
        BroadcastHelper.getManager().unregister(plateReceiver);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Starts page timing for analytics; onPause ends it under the same page name.
        MobclickAgent.onPageStart("轮胎询价页面"); //统计页面
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("轮胎询价页面");
    }

    /**
     * 获取车辆信息
     */
    private static final class CarInfoCallback extends WeakTask {
        /**
         * Plate from the broadcast, kept for the background lookup in call().
         */
        private final String plateNumber;

        @Override
        public void onSuccess(Object data) {
            // Passes the looked-up car to the fragment held as WeakTask's target.
            onCarInfoLoaded((CarInfo)data);
        }

        @Override
        public Object call() throws InternalException {
            return loadCarInfo();
        }

        CarInfoCallback(TireEnquiryFragment tireEnquiryFragment, String plateNumber) {
            super(tireEnquiryFragment);
            this.plateNumber = plateNumber;
        }

        public CarInfo loadCarInfo() throws InternalException{
            return new CarInfoApi().fetchCarInfo(this.plateNumber);
        }

        public void onCarInfoLoaded(CarInfo carInfo) {
                ((TireEnquiryFragment) this.getTarget()).showCarInfo(carInfo);
        }

        @Override
        public void onError(Exception e) {
            LogUtils.stackTraceToString(e);
            // A failed lookup only shows a toast with the exception message; the shown car data
            // stays as it was.
            DialogUtils.showToast("获取车辆信息失败！（" + e.getMessage() + ")");
        }
    }

    /**
     * 获取轮胎服务类型
     */
    private static final class ServicesCallback extends WeakTask {

        @Override
        public void onSuccess(Object data) {
                // Unchecked cast of the list returned by loadServices.
                onServicesLoaded((List<ServiceContentEntity>)data);
        }

        @Override
        public Object call()  {
            return loadServices();
        }

        ServicesCallback(TireEnquiryFragment tireEnquiryFragment) {
            super(tireEnquiryFragment);
        }

        public List<ServiceContentEntity> loadServices(){
            // Unlike the maintenance list, this list is used in server order with no sort.
            return new ServiceContentApi().fetchTireServices();
        }

        /**
         * Hands the list to showServices, which builds the picker rows from it.
         */
        public void onServicesLoaded(List<ServiceContentEntity> serviceContentEntities){
            ((TireEnquiryFragment)this.getTarget()).showServices(serviceContentEntities);
        }

        @Override
        public void onError(Exception e) {
            LogUtils.stackTraceToString(e);
            DialogUtils.showToast("获取轮胎服务失败！（" + e.getMessage() + ")");
        }
    }
}
