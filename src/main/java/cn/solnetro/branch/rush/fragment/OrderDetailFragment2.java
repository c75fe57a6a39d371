/*
 * Shows one detection order in detail and lets the worker act on it. loadOrderDetail reads the
 * "id" argument and runs OrderDetailTask through AsyncExecutor. bindOrderDetail fills the views
 * and stores the phone, user id, order id and up to three report ids in fields, and onClick and
 * the history-car dialog read those fields later. onClick dispatches by view id to phone calls,
 * the service-done submit (ServiceDoneTask), car-info entry (CarInfoTask, then either
 * AddCarInfoActivity or a bottom dialog) and report previews. onResume starts another
 * OrderDetailTask each time the fragment resumes, so the fields are refreshed after returning from
 * a launched screen.
 */
package cn.solnetro.branch.rush.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.callalin.android.core.api.async.AsyncExecutor;
import cn.callalin.android.core.api.async.WeakTask;
import cn.callalin.android.core.api.exception.ApiException;
import cn.callalin.android.core.api.exception.HttpException;
import cn.callalin.android.core.api.exception.InternalException;
import cn.callalin.android.core.config.AppConfig;
import cn.callalin.android.core.ui.DialogUtils;
import cn.callalin.android.core.utils.DateUtils;
import cn.callalin.android.image.view.CallalinCircleImageView;
import cn.solnetro.branch.R;
import cn.solnetro.branch.common.EventTracker;
import cn.solnetro.branch.dialog.DialogHelper;
import cn.solnetro.branch.rush.NewTestReport.View.CarHistoryAdapter;
import cn.solnetro.branch.rush.NewTestReport.activity.AddCarInfoActivity;
import cn.solnetro.branch.rush.NewTestReport.activity.PreviewReportActivity;
import cn.solnetro.branch.rush.RushApi;
import cn.solnetro.branch.rush.activity.TestOrderDetail;
import cn.solnetro.branch.rush.bean.DetectionReport;
import cn.solnetro.branch.rush.bean.RushOrderDetail;
import cn.solnetro.branch.rush.bean.TestReportCarInfo;

import com.sawa.module.base.BaseFragment;

import java.util.List;

/**
 * 功能：订单详情
 */
public class OrderDetailFragment2 extends BaseFragment implements View.OnClickListener {

    private LinearLayout messageLayout;
    private LinearLayout callPhoneLayout;
    private LinearLayout callPeopleLayout;

    private CallalinCircleImageView avatarView;
    private TextView nameView;
    private TextView typeView;
    private TextView statusView;

    private TextView serviceTypeView;
    private TextView addressView;
    private TextView carNumView;
    private TextView amountView;
    private TextView payTypeView;
    private TextView orderIdView;
    private TextView orderTimeView;

    /**
     * Up to three report links, one per DetectionReport in bindOrderDetail's list order, each
     * opening the report id stored in the matching field below.
     */
    private TextView carAView;
    private TextView carBView;
    private TextView carCView;

    /**
     * Owner's phone from the detail's user. It is null until bindOrderDetail has run, and
     * ll_call_phone dials it.
     */
    private String phone;
    /**
     * Kept as a String from the order's numeric user id, and parsed back with Long.valueOf when
     * AddCarInfoActivity is launched.
     */
    private String userId;
    /**
     * The order's database id, passed to listUserCars, AddCarInfoActivity and, as a string, to
     * CarHistoryAdapter.
     */
    private long detectionOrderId;
    private int loadState;
    private TextView inputCarInfoView;

    /**
     * Report ids for carA, carB and carC. Each stays 0 unless bindOrderDetail found a report at
     * that index.
     */
    private long firstReportId;
    private long secondReportId;
    private long thirdReportId;
    private int carCount;
    /**
     * Held in a field so the finish, add and adapter listeners inside showHistoryCarDialog can
     * dismiss the same dialog.
     */
    private AlertDialog carDialog;
    /**
     * Set from the "id" argument in loadOrderDetail. ServiceDoneTask reads it to reopen the detail
     * after completion.
     */
    private String orderId;
    private OrderDetailFragment2 self;
    /**
     * Wraps the order content. It stays hidden until bindOrderDetail has filled it.
     */
    private LinearLayout contentLayout;
    private TextView serviceDoneView;

    private FrameLayout appointTimeLayout;
    private TextView appointTimeView;

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_test_order_detail;
    }

    @Override
    protected void initViews(View container, Bundle savedInstanceState) {
        super.initViews(container, savedInstanceState);
        loadState = 1;
        bindViews(getContentView());
    }

    /**
     * Looks up every view, routes the clickable ones to onClick, hides the content and only then
     * starts the load. This way the first successful bind reveals a layout that is already wired.
     */
    private void bindViews(View parent) {
        avatarView = (CallalinCircleImageView) parent.findViewById(R.id.iv_user_photo);
        messageLayout = (LinearLayout) parent.findViewById(R.id.ll_send_message);
        callPhoneLayout = (LinearLayout) parent.findViewById(R.id.ll_call_phone);
        callPeopleLayout = (LinearLayout) parent.findViewById(R.id.ll_call_people);

        nameView = (TextView) parent.findViewById(R.id.tv_user_name);
        typeView = (TextView) parent.findViewById(R.id.tv_rush_order_type);
        statusView = (TextView) parent.findViewById(R.id.tv_order_status);
        serviceTypeView = (TextView) parent.findViewById(R.id.tv_service_type);
        addressView = (TextView) parent.findViewById(R.id.tv_service_address);
        carNumView = (TextView) parent.findViewById(R.id.tv_car_num);
        amountView = (TextView) parent.findViewById(R.id.tv_amount);
        payTypeView = (TextView) parent.findViewById(R.id.tv_pay_type);
        orderIdView = (TextView) parent.findViewById(R.id.tv_order_id);
        orderTimeView = (TextView) parent.findViewById(R.id.tv_order_time);
        carAView = (TextView) parent.findViewById(R.id.tv_car_a);
        carBView = (TextView) parent.findViewById(R.id.tv_car_b);
        carCView = (TextView) parent.findViewById(R.id.tv_car_c);
        inputCarInfoView = (TextView) parent.findViewById(R.id.tv_input_car_info);
        serviceDoneView = (TextView) parent.findViewById(R.id.tv_service_done);

        appointTimeLayout = (FrameLayout) parent.findViewById(R.id.fl_appoint_time);
        appointTimeView = (TextView) parent.findViewById(R.id.tv_appoint_time);

        callPhoneLayout.setOnClickListener(this);
        callPeopleLayout.setOnClickListener(this);
        serviceDoneView.setOnClickListener(this);
        inputCarInfoView.setOnClickListener(this);
        carAView.setOnClickListener(this);
        carBView.setOnClickListener(this);
        carCView.setOnClickListener(this);
        messageLayout.setOnClickListener(this);
        contentLayout = (LinearLayout) parent.findViewById(R.id.parent);
        // Hidden so the placeholder text is not shown before the detail arrives; bindOrderDetail
        // sets it back to VISIBLE.
        contentLayout.setVisibility(View.GONE);

        loadOrderDetail();
    }

    private void loadOrderDetail() {
        self = this;
        // Requires the fragment to carry an "id" argument, as newInstance provides. getArguments()
        // returns null for a fragment created without arguments.
        orderId = getArguments().getString("id");
        // This loading dialog is hidden by OrderDetailTask, either after binding in onDetailLoaded
        // or in onError.
        DialogHelper.showLoading(getActivity());
        AsyncExecutor.execute(new OrderDetailTask(this, orderId));
    }

    /**
     * Holds the fragment through WeakTask and reaches it with getTarget(). call() fetches the
     * detail by order number, and onSuccess casts the Object result back before binding it.
     */
    private static final class OrderDetailTask extends WeakTask {
        private String orderNo;

        public OrderDetailTask(OrderDetailFragment2 fragment, String orderNo) {
            super(fragment);
            this.orderNo = orderNo;
        }

        @Override
        public Object call() throws InternalException {
            return loadDetail();
        }

        public RushOrderDetail loadDetail() throws InternalException {
            return new RushApi().getOrderDetail(orderNo);
        }

        @Override
        public void onSuccess(Object o) {
            onDetailLoaded((RushOrderDetail) o);
        }

        public void onDetailLoaded(RushOrderDetail detail) {
            ((OrderDetailFragment2) getTarget()).bindOrderDetail(detail);
            DialogHelper.hideLoading(((OrderDetailFragment2) getTarget()).getActivity());
        }

        @Override
        public void onError(Exception e) {
            super.onError(e);
            DialogHelper.hideLoading(((OrderDetailFragment2) getTarget()).getActivity());
            // Hides the loading dialog and shows a toast, but leaves the content layout hidden.
            DialogUtils.postToast(((OrderDetailFragment2) getTarget()).getActivity(), "获取订单信息失败：网络请求失败");
        }
    }

    /**
     * Copies the ids and the phone into fields for later clicks, fills the header and order rows,
     * and chooses between the entry button and the done button.
     */
    private void bindOrderDetail(RushOrderDetail detail) {
        // For example, a user id of 42 becomes "42" here.
        userId = String.valueOf(detail.getDetectionOrder().getUserId());
        phone = detail.getUser().getPhone();
        avatarView.loadFromUrl(detail.getUser().getAvatar(), R.mipmap.dh__ic_dingdan_zhanweitu);
        nameView.setText(detail.getUser().getName());
        amountView.setText(detail.getDetectionOrder().getAmount() + "元");
        detectionOrderId = detail.getDetectionOrder().getId();
        Drawable drawable = getActivity().getBaseContext().getResources().getDrawable(R.drawable.dh__shape_orinage);
        // Only the exact order type "预约单" switches the badge to the orange drawable and shows the
        // appointment row. getOrderType() must be non-null because equals is called on it.
        if (detail.getDetectionOrder().getOrderType().equals("预约单")) {
            typeView.setBackground(drawable);
            typeView.setText("预约");
            appointTimeLayout.setVisibility(View.VISIBLE);
            // For appointment orders getAppointTime() must be non-null, since longValue() is
            // called on it.
            appointTimeView.setText(DateUtils.formatFullDateTime(detail.getDetectionOrder().getAppointTime().longValue()));
        }

        // Once the number of reports reaches the order's car count, the entry button is replaced
        // by the done button. With carNum 2, two reports show "done", while one report keeps the
        // entry button. There is no else branch, so a later rebind never switches back.
        if (detail.getDetectionReportList().size() >= detail.getDetectionOrder().getCarNum()) {
            inputCarInfoView.setVisibility(View.GONE);
            serviceDoneView.setVisibility(View.VISIBLE);
        }
        addressView.setText(detail.getDetectionOrder().getAddress());
        carNumView.setText(detail.getDetectionOrder().getCarNum() + "辆");
        carCount = detail.getDetectionOrder().getCarNum();
        orderIdView.setText(detail.getDetectionOrder().getCode());
        orderTimeView.setText(DateUtils.formatFullDateTime(detail.getDetectionOrder().getCreateTime()));

        // Index 0, 1 and 2 map to carA, carB and carC, and the default branch skips the rest. With
        // four reports, only the first three get links.
        for (int i = 0; i < detail.getDetectionReportList().size(); i++) {
            switch (i) {
                case 0:
                    carAView.setVisibility(View.VISIBLE);
                    carAView.setText("查看" + ((DetectionReport) detail.getDetectionReportList().get(i)).getCarNo() + "信息");
                    firstReportId = ((DetectionReport) detail.getDetectionReportList().get(i)).getId();
                    break;
                case 1:
                    carBView.setVisibility(View.VISIBLE);
                    carBView.setText("查看" + ((DetectionReport) detail.getDetectionReportList().get(i)).getCarNo() + "信息");
                    secondReportId = ((DetectionReport) detail.getDetectionReportList().get(i)).getId();
                    break;
                case 2:
                    carCView.setVisibility(View.VISIBLE);
                    carCView.setText("查看" + ((DetectionReport) detail.getDetectionReportList().get(i)).getCarNo() + "信息");
                    thirdReportId = ((DetectionReport) detail.getDetectionReportList().get(i)).getId();
                    break;
                default:
                    break;
            }
        }

        contentLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public void onResume() {
        super.onResume();
        String ids = getArguments().getString("id");
        AsyncExecutor.execute(new OrderDetailTask(this, ids));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_send_message:
                EventTracker.onEvent(getActivity(), "ClickSendMessage", "点击发信息", 1);
                DialogUtils.postToast(getActivity(), "功能开发中,您可以电话联系车主");
                break;
            case R.id.ll_call_people:
                EventTracker.onEvent(getActivity(), "ClickService", "点击联系客服", 1);
                // Dials the fixed service number literal instead of the owner's phone.
                callPhone("4000000000");
                break;
            case R.id.ll_call_phone:
                EventTracker.onEvent(getActivity(), "ClickPhone", "点击打电话", 1);
                callPhone(phone);
                break;
            case R.id.tv_service_done:
                EventTracker.onEvent(getActivity(), "ClickFinish", "点击服务完成", 1);
                // Submits completion for the order number taken from the "id" argument.
                AsyncExecutor.execute(new ServiceDoneTask((OrderDetailFragment2) this, getArguments().getString("id")));
                break;
            case R.id.tv_input_car_info:
                // Disabled to block repeated taps while CarInfoTask runs. onCarInfosLoaded and
                // onFinish enable it again.
                inputCarInfoView.setEnabled(false);
                EventTracker.onEvent(getActivity(), "ClickEntry", "点击录入报告", 1);
                // Uses the userId and detectionOrderId stored by bindOrderDetail.
                AsyncExecutor.execute(new CarInfoTask(this, userId, detectionOrderId));
                break;
            case R.id.tv_car_a:
                EventTracker.onEvent(getActivity(), "ClickLook", "点击查看（诊断报告）", 1);
                // The report URL base comes from cn.solnetro.base.config.AppConfig, not from the
                // imported cn.callalin AppConfig.
                PreviewReportActivity.launch(getActivity(), cn.solnetro.base.config.AppConfig.billboardReportUrl, Long.valueOf(firstReportId), "车大师");
                break;
            case R.id.tv_car_b:
                EventTracker.onEvent(getActivity(), "ClickLook", "点击查看（诊断报告）", 1);
                PreviewReportActivity.launch(getActivity(), cn.solnetro.base.config.AppConfig.billboardReportUrl, Long.valueOf(secondReportId), "车大师");
                break;
            case R.id.tv_car_c:
                EventTracker.onEvent(getActivity(), "ClickLook", "点击查看（诊断报告）", 1);
                PreviewReportActivity.launch(getActivity(), cn.solnetro.base.config.AppConfig.billboardReportUrl, Long.valueOf(thirdReportId), "车大师");
                break;
            default:
                break;
        }
    }

    /**
     * Stores the id under "id", the key read by loadOrderDetail, onResume and onClick, and builds
     * the fragment with the application context.
     */
    public static Fragment newInstance(String id) {
        Bundle args = new Bundle();
        args.putString("id", id);
        return Fragment.instantiate(AppConfig.getApplication(), OrderDetailFragment2.class.getName(), args);
    }

    /**
     * onStart shows the loading dialog, and call() lists the user's cars for the order.
     * onCarInfosLoaded either launches the add screen or opens the history dialog, and onFinish
     * enables the entry button again and hides the loading dialog.
     */
    private static final class CarInfoTask extends WeakTask {
        private String userId;
        private long orderDbId;

        public CarInfoTask(OrderDetailFragment2 fragment, String userId, long dbId) {
            super(fragment);
            this.userId = userId;
            orderDbId = dbId;
        }

        @Override
        public void onStart() {
            super.onStart();
            DialogHelper.showLoading(((OrderDetailFragment2) getTarget()).getActivity());
        }

        @Override
        public Object call() {
            return loadCarInfos();
        }

        public List<TestReportCarInfo> loadCarInfos() {
            return new RushApi().listUserCars(userId, orderDbId);
        }

        @Override
        public void onSuccess(Object o) {
            onCarInfosLoaded((List<TestReportCarInfo>) o);
        }

        public void onCarInfosLoaded(List<TestReportCarInfo> carInfos) {
            ((OrderDetailFragment2) getTarget()).inputCarInfoView.setEnabled(true);
            // With no saved cars there is nothing to choose from, so the history dialog is skipped
            // and the add screen opens directly with a null car.
            if (carInfos.size() == 0) {
                AddCarInfoActivity.launch(((OrderDetailFragment2) getTarget()).getActivity(), null, Long.valueOf(((OrderDetailFragment2) getTarget()).userId), orderDbId, 1);
            } else {
                ((OrderDetailFragment2) getTarget()).showHistoryCarDialog(carInfos);
            }
        }

        @Override
        public void onFinish() {
            super.onFinish();
            ((OrderDetailFragment2) getTarget()).inputCarInfoView.setEnabled(true);
            DialogHelper.hideLoading(((OrderDetailFragment2) getTarget()).getActivity());
        }
    }

    /**
     * 显示车主历史车辆对话框
     */
    private void showHistoryCarDialog(List<TestReportCarInfo> carInfos) {
        // Built with the BottomDialog style and kept in carDialog for the listeners below.
        carDialog = new AlertDialog.Builder(getActivity(), R.style.BottomDialog).create();

        View view = LayoutInflater.from(getActivity()).inflate(R.layout.bottom_dialog_history_car, null);
        TextView finish = (TextView) view.findViewById(R.id.tv_finish);
        ListView carListView = (ListView) view.findViewById(R.id.rv_history_car);
        TextView add = (TextView) view.findViewById(R.id.tv_add_car);

        finish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                carDialog.dismiss();
            }
        });

        add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventTracker.onEvent(getActivity(), "ClickAdd", "点击新增车辆", 1);
                // Opens the same add screen as the empty-list path in CarInfoTask, then closes the
                // dialog.
                AddCarInfoActivity.launch(getActivity(), null, Long.valueOf(userId), detectionOrderId, 1);
                carDialog.dismiss();
            }
        });
        CarHistoryAdapter carAdapter = new CarHistoryAdapter(carInfos, getActivity(), "" + detectionOrderId, 0);
        carAdapter.setActionListener(new CarHistoryAdapter.OnCarActionListener() {
            @Override
            public void onAction() {
                carDialog.dismiss();
            }
        });
        carListView.setAdapter(carAdapter);
        // A minimum width larger than any screen makes the content take the widest the dialog
        // window allows.
        view.setMinimumWidth(10000);
        carDialog.setView(view);
        carDialog.getWindow().setGravity(Gravity.BOTTOM);
        carDialog.getWindow().setWindowAnimations(R.style.BottomDialog_Animation);//添加动画
        // The height is adjusted only after show(), using the window's current attributes.
        carDialog.show();

        // Lists of more than five cars cap the dialog at 60% of the screen height; for example, a
        // 1920-pixel display gives 1152. Lists of five or fewer keep the default height.
        if (carInfos.size() > 5) {
            Display d = getActivity().getWindowManager().getDefaultDisplay(); // 获取屏幕宽、高用

            WindowManager.LayoutParams p = carDialog.getWindow().getAttributes();  //获取对话框当前的参数值

            p.height = (int) (d.getHeight() * 0.6);    //高度设置为屏幕的0.6
            carDialog.getWindow().setAttributes(p);     //设置生效
        }

    }

    /**
     * onStart shows the loading dialog, and call() submits completion and returns a Boolean that
     * onServiceDone checks. onError shows the exception message in a toast, and onFinish hides the
     * loading dialog.
     */
    private static final class ServiceDoneTask extends WeakTask {
        private String orderNo;

        public ServiceDoneTask(OrderDetailFragment2 fragment, String orderNo) {
            super(fragment);
            this.orderNo = orderNo;
        }

        @Override
        public void onStart() {
            super.onStart();
            DialogHelper.showLoading(((OrderDetailFragment2) getTarget()).getActivity());
        }

        @Override
        public Object call() throws ApiException, HttpException, InternalException {
            return submitServiceDone();
        }

        public Boolean submitServiceDone() throws ApiException, HttpException, InternalException {
            return new RushApi().finishService(orderNo);
        }

        @Override
        public void onSuccess(Object o) {
            onServiceDone((Boolean) o);
        }

        /**
         * A true result shows "服务完成", reopens the detail in mode 0 for the same orderId and
         * closes this activity. Any other result shows "提交失败" and keeps the screen open.
         */
        public void onServiceDone(Boolean success) {
            if (!Boolean.TRUE.equals(success)) {
                DialogUtils.postToast(((OrderDetailFragment2) getTarget()).getActivity(), "提交失败");
                return;
            }
            DialogUtils.postToast(((OrderDetailFragment2) getTarget()).getActivity(), "服务完成");
            TestOrderDetail.start(((OrderDetailFragment2) getTarget()).getActivity(), 0, ((OrderDetailFragment2) getTarget()).orderId);
            ((OrderDetailFragment2) getTarget()).getActivity().finish();
        }

        @Override
        public void onError(Exception e) {
            super.onError(e);
            // The toast text ends with the exception's message.
            DialogUtils.postToast(((OrderDetailFragment2) getTarget()).getActivity(), "提交失败:" + e.getMessage());
        }

        @Override
        public void onFinish() {
            super.onFinish();
            DialogHelper.hideLoading(((OrderDetailFragment2) getTarget()).getActivity());
        }
    }

    /**
     * 拨打电话
     *
     * @param phone 电话号码
     */
    private void callPhone(final String phone) {
        cn.solnetro.base.common.helper.DialogHelper.showConfirm(getActivity(), "将拨打电话：" + phone, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_CALL);
                intent.setData(Uri.parse("tel:" + phone));
                startActivity(intent);
            }
        });
    }
}
