/*
 * Fills the order-info tab from the RushOrderDetail that OrderDetailFragment sends under
 * "orderDetail". handleBundle writes the amount with "元", the car count with "辆", the order code
 * and the formatted creation time, and shows the appointment row only when an appointment time
 * exists. Up to three car buttons, one per detection report, open a report preview for that
 * report's id; their listeners read the stored detail, so a button only works once a detail with
 * that many reports has arrived.
 */
package cn.solnetro.branch.rush.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import cn.callalin.android.core.utils.DateUtils;
import cn.callalin.android.ui.framework.fragment.viewpager.listener.BundleListener;
import cn.solnetro.base.config.AppConfig;
import cn.solnetro.branch.R;
import cn.solnetro.branch.common.EventTracker;
import cn.solnetro.branch.rush.NewTestReport.activity.PreviewReportActivity;
import cn.solnetro.branch.rush.bean.DetectionReport;
import cn.solnetro.branch.rush.bean.RushOrderDetail;

import com.sawa.module.fragment.BaseFragment;

public class OrderInfoFragment extends BaseFragment implements BundleListener {

    private TextView serviceTypeView;

    private TextView addressView;

    private TextView appointTimeView;

    private TextView carNumView;

    private TextView payAmountView;

    private TextView payTypeView;

    private TextView orderIdView;

    private TextView orderTimeView;

    private TextView cancelReasonView;

    private FrameLayout appointmentTimeLayout;

    private FrameLayout cancelReasonLayout;

    private TextView carAView, carBView, carCView;

    private TextView enquiryView;

    /**
     * Set by handleBundle and read by the car button listeners at click time.
     */
    private RushOrderDetail orderDetail;

    @Override
    protected void initView(View contentView, Bundle savedInstanceState) {
        super.initView(contentView, savedInstanceState);
        // Views are bound from the fragment's own content view rather than the parameter.
        View view = getContentView();
        bindViews(view);
    }

    private void bindViews(View view) {
        serviceTypeView = (TextView) view.findViewById(R.id.tv_service_type);
        addressView = (TextView) view.findViewById(R.id.tv_service_address);
        appointTimeView = (TextView) view.findViewById(R.id.tv_appoint_time);
        carNumView = (TextView) view.findViewById(R.id.tv_car_num);
        payAmountView = (TextView) view.findViewById(R.id.tv_pay_amount);
        payTypeView = (TextView) view.findViewById(R.id.tv_pay_type);
        orderIdView = (TextView) view.findViewById(R.id.tv_order_id);
        orderTimeView = (TextView) view.findViewById(R.id.tv_order_time);
        cancelReasonView = (TextView) view.findViewById(R.id.tv_cancel_reason);

        carAView = (TextView) view.findViewById(R.id.tv_car_a);
        carBView = (TextView) view.findViewById(R.id.tv_car_b);
        carCView = (TextView) view.findViewById(R.id.tv_car_c);

        enquiryView = (TextView) view.findViewById(R.id.tv_go_enquiry);

        cancelReasonLayout = (FrameLayout) view.findViewById(R.id.fl_cancel_reason);
        appointmentTimeLayout = (FrameLayout) view.findViewById(R.id.fl_appointment_time);

        // Opens the preview for the first report; orderDetail must be set and hold at least one
        // report or this click throws.
        carAView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventTracker.track(getActivity(), "ClickLook", "点击查看（诊断报告）", 1);
                PreviewReportActivity.launch(getActivity(), AppConfig.billboardReportUrl,
                        ((DetectionReport) orderDetail.getDetectionReportList().get(0)).getId(), "示例服务");
            }
        });
        // Uses the second report, so the list needs at least two entries.
        carBView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventTracker.track(getActivity(), "ClickLook", "点击查看（诊断报告）", 1);
                PreviewReportActivity.launch(getActivity(), AppConfig.billboardReportUrl,
                        ((DetectionReport) orderDetail.getDetectionReportList().get(1)).getId(), "示例服务");
            }
        });

        // Uses the third report, so the list needs at least three entries.
        carCView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventTracker.track(getActivity(), "ClickLook", "点击查看（诊断报告）", 1);
                PreviewReportActivity.launch(getActivity(), AppConfig.billboardReportUrl,
                        ((DetectionReport) orderDetail.getDetectionReportList().get(2)).getId(), "示例服务");
            }
        });
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_rush_order_info;
    }

    @Override
    public void handleBundle(Bundle bundle) {
        // A bundle without "orderDetail" leaves every view as it was.
        RushOrderDetail detail = (RushOrderDetail) bundle.getSerializable("orderDetail");
        if (detail != null) {
            this.orderDetail = detail;
            // An amount of 88 is shown as "88元".
            payAmountView.setText(detail.getDetectionOrder().getAmount() + "元");
            addressView.setText(detail.getDetectionOrder().getAddress());
            // No appointment time hides the whole appointment row; a later detail that has one
            // shows it again.
            if (detail.getDetectionOrder().getAppointTime() == null) {
                appointmentTimeLayout.setVisibility(View.GONE);
            } else {
                appointmentTimeLayout.setVisibility(View.VISIBLE);
                appointTimeView.setText(DateUtils.formatFullDateTime(
                        detail.getDetectionOrder().getAppointTime()));
            }
            // A count of 2 is shown as "2辆".
            carNumView.setText(detail.getDetectionOrder().getCarNum() + "辆");
            orderIdView.setText(detail.getDetectionOrder().getCode());
            orderTimeView.setText(DateUtils.formatFullDateTime(detail.getDetectionOrder().getCreateTime()));

            // One to three reports show that many car buttons, labelled with each car number, and
            // hide the rest. No reports hides them all; a larger size changes no button visibility here.
            switch (detail.getDetectionReportList().size()) {
                case 0:
                    carAView.setVisibility(View.GONE);
                    carBView.setVisibility(View.GONE);
                    carCView.setVisibility(View.GONE);
                    break;
                // Each button label wraps the report's car number, so car number A1 reads
                // "查看A1信息".
                case 1:
                    carAView.setVisibility(View.VISIBLE);
                    carAView.setText("查看" + ((DetectionReport) detail.getDetectionReportList().get(0)).getCarNo() + "信息");
                    carBView.setVisibility(View.GONE);
                    carCView.setVisibility(View.GONE);
                    break;
                case 2:
                    carAView.setVisibility(View.VISIBLE);
                    carAView.setText("查看" + ((DetectionReport) detail.getDetectionReportList().get(0)).getCarNo() + "信息");
                    carBView.setVisibility(View.VISIBLE);
                    carBView.setText("查看" + ((DetectionReport) detail.getDetectionReportList().get(1)).getCarNo() + "信息");
                    carCView.setVisibility(View.GONE);
                    break;
                case 3:
                    carAView.setVisibility(View.VISIBLE);
                    carAView.setText("查看" + ((DetectionReport) detail.getDetectionReportList().get(0)).getCarNo() + "信息");
                    carBView.setVisibility(View.VISIBLE);
                    carBView.setText("查看" + ((DetectionReport) detail.getDetectionReportList().get(1)).getCarNo() + "信息");
                    carCView.setVisibility(View.VISIBLE);
                    carCView.setText("查看" + ((DetectionReport) detail.getDetectionReportList().get(2)).getCarNo() + "信息");
                    break;
            }
        }
    }
}
