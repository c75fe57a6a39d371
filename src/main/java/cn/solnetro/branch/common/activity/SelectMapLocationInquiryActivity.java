package cn.solnetro.branch.common.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;

import cn.callalin.android.core.api.async.AsyncExecutor;
import cn.callalin.android.core.api.async.WeakTask;
import cn.callalin.android.core.api.exception.ApiException;
import cn.callalin.android.core.api.exception.HttpException;
import cn.callalin.android.core.api.exception.InternalException;
import cn.callalin.android.core.ui.DialogUtils;
import cn.callalin.android.core.utils.StringUtils;
import cn.callalin.android.ui.framework.activity.BaseTitleActivity;
import cn.solnetro.base.common.bean.ServiceData;
import cn.solnetro.base.common.helper.BroadcastHelper;
import cn.solnetro.base.common.helper.DialogHelper;
import cn.solnetro.base.common.view.ChoiceLocationView;
import cn.solnetro.base.enquiry.api.EnquiryApi;
import cn.solnetro.base.enquiry.bean.EnquiryEntity;
import cn.solnetro.base.order.bean.CarInfo;
import cn.solnetro.branch.R;
import cn.solnetro.branch.quote.activity.QuoteActivity;

/**
 * Last step of a service enquiry (维保, 轮胎, 钣喷): the broker picks on the map where the car is,
 * then the enquiry with its car, photos, services and text is created and its quotes open.
 */
public class SelectMapLocationInquiryActivity extends BaseTitleActivity {

    private String type;
    private CarInfo carInfo;
    private ArrayList<String> imagePaths;
    private ArrayList<ServiceData> services;
    private String content;
    private String sourceId;

    private TextView addressView;
    private LatLng selectedLatLng;

    public static void start(Activity activity, String type, CarInfo carInfo, List<String> imagePaths,
                             List<ServiceData> services, String content) {
        startWithSource(activity, type, carInfo, imagePaths, services, content, null);
    }

    /**
     * sourceId is the detection order the enquiry comes from, if any.
     */
    public static void startWithSource(Activity activity, String type, CarInfo carInfo, List<String> imagePaths,
                                       List<ServiceData> services, String content, String sourceId) {
        Intent intent = new Intent(activity, SelectMapLocationInquiryActivity.class);
        intent.putExtra("type", type);
        intent.putExtra("carInfo", carInfo);
        intent.putExtra("imagePaths", imagePaths == null ? null : new ArrayList<>(imagePaths));
        intent.putExtra("services", services == null ? null : new ArrayList<>(services));
        intent.putExtra("content", content);
        intent.putExtra("sourceId", sourceId);
        activity.startActivity(intent);
    }

    @Override
    protected String getPageTitle() {
        return "选择位置";
    }

    @Override
    @SuppressWarnings("unchecked")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getTitleShadow().setVisibility(View.GONE);
        type = getIntent().getStringExtra("type");
        carInfo = (CarInfo) getIntent().getSerializableExtra("carInfo");
        imagePaths = (ArrayList<String>) getIntent().getSerializableExtra("imagePaths");
        services = (ArrayList<ServiceData>) getIntent().getSerializableExtra("services");
        content = getIntent().getStringExtra("content");
        sourceId = getIntent().getStringExtra("sourceId");

        FrameLayout container = (FrameLayout) findViewById(R.id.ui_framework__fragment_container);
        container.addView(View.inflate(this, R.layout.activity_select_map_location_inquiry, null));
        addressView = (TextView) findViewById(R.id.tv_address);
        ChoiceLocationView locationView = (ChoiceLocationView) findViewById(R.id.choice_view);
        locationView.setOnLocateChangedListener(new ChoiceLocationView.OnLocateChangedListener() {
            @Override
            public void onLocationChanged(LatLng point) {
                addressView.setText("搜索中...");
            }

            @Override
            public void onAddressChanged(String address, LatLng point) {
                onLocationPicked(address, point);
            }
        });
        findViewById(R.id.btn_submit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        });
    }

    /**
     * The point picked on the map, with its address (empty when the lookup failed).
     */
    public void onLocationPicked(String address, LatLng point) {
        selectedLatLng = point;
        addressView.setText(StringUtils.isEmpty(address) ? "获取位置失败" : address);
    }

    private void submit() {
        if (carInfo == null) {
            DialogUtils.showToast("请先选择车辆");
            return;
        }
        if (selectedLatLng == null) {
            DialogUtils.showToast("请先在地图上选择位置");
            return;
        }
        AsyncExecutor.execute(new CreateEnquiryTask(this));
    }

    private void onEnquiryCreated(EnquiryEntity enquiry) {
        DialogUtils.showToast("提交询价成功！");
        BroadcastHelper.getManager().sendAction("cn.solnetro.branch.REFRESH");
        QuoteActivity.startWithType(this, enquiry.getId(), StringUtils.isEmpty(enquiry.getType()) ? type : enquiry.getType());
        finish();
    }

    private static class CreateEnquiryTask extends WeakTask<SelectMapLocationInquiryActivity, EnquiryEntity> {

        CreateEnquiryTask(SelectMapLocationInquiryActivity activity) {
            super(activity);
        }

        @Override
        public void onStart() {
            DialogHelper.showWaiting(getTarget());
        }

        @Override
        public EnquiryEntity call() throws ApiException, HttpException, InternalException {
            SelectMapLocationInquiryActivity a = getTarget();
            return new EnquiryApi().createEnquiryWithLocation(a.type, a.carInfo, a.imagePaths, a.services, a.content,
                    String.valueOf(a.selectedLatLng.longitude), String.valueOf(a.selectedLatLng.latitude), a.sourceId);
        }

        @Override
        public void onSuccess(EnquiryEntity enquiry) {
            getTarget().onEnquiryCreated(enquiry);
        }

        @Override
        public void onError(Exception e) {
            DialogUtils.showToast("提交询价失败（" + e.getMessage() + "）");
        }

        @Override
        public void onFinish() {
            DialogHelper.dismissDialog(getTarget());
        }
    }
}
