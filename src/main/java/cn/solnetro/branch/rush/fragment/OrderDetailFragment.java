/*
 * Shows one rush order as a header (avatar, user name, order type, status) above a two-tab pager
 * whose pages get their data through updatePageArguments. initViews hides the header block, shows
 * a waiting dialog, wires the buttons, registers a refresh receiver and starts loading. Each load
 * runs two WeakTasks through AsyncExecutor: the detail result goes to page 0 and fills the header,
 * and the flow result goes to page 1. Loading repeats on every onResume and on each refresh
 * broadcast. The enquiry button runs a third task that fetches the order's cars and either opens
 * the enquiry screen for a single car or shows a bottom-sheet picker. The order id is read from
 * the "id" argument that newInstance stores, so the fragment needs that argument wherever it is
 * created.
 */
package cn.solnetro.branch.rush.fragment;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.CallSuper;
import android.support.v4.app.Fragment;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.callalin.android.core.api.async.AsyncExecutor;
import cn.callalin.android.core.api.async.WeakTask;
import cn.callalin.android.core.api.exception.InternalException;
import cn.callalin.android.core.config.AppConfig;
import cn.callalin.android.core.ui.DialogUtils;
import cn.callalin.android.core.utils.LogUtils;
import cn.callalin.android.image.view.CallalinCircleImageView;
import cn.callalin.android.ui.framework.widget.tab.PagerSlidingTabStrip;
import cn.callalin.android.ui.framework.fragment.viewpager.tabhost.TabFragment;
import cn.callalin.android.ui.framework.fragment.viewpager.tabhost.TabItem;
import cn.solnetro.base.common.helper.BroadcastHelper;
import cn.solnetro.base.common.helper.DialogHelper;
import cn.solnetro.branch.R;
import cn.solnetro.branch.common.EventTracker;
import cn.solnetro.branch.enquiry.activity.RepairEnquiryActivity;
import cn.solnetro.branch.global.SolneTroApplication;
import cn.solnetro.branch.login.bean.JavaLoginInfo;
import cn.solnetro.branch.rush.NewTestReport.View.CarHistoryAdapter;
import cn.solnetro.branch.rush.RushApi;
import cn.solnetro.branch.rush.bean.ReportCarInfo;
import cn.solnetro.branch.rush.bean.RushOrderDetail;
import cn.solnetro.branch.rush.bean.RushOrderFlowBean;
import cn.solnetro.branch.rush.bean.TestReportCarInfo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class OrderDetailFragment extends TabFragment {

    /**
     * Created in registerRefreshReceiver and unregistered in onDestroy; each broadcast it receives
     * reloads both detail and flow.
     */
    private BroadcastReceiver refreshReceiver;

    private TextView userNameView,orderTypeView, statusView,
            enquiryView;
    private CallalinCircleImageView avatarView;
    private LinearLayout messageLayout;
    private LinearLayout parentLayout;

    /**
     * Null until the first OrderDetailTask succeeds; each later successful load replaces it.
     */
    protected RushOrderDetail orderDetail;
    /**
     * Taken from the detail's user in showOrderDetail, so it stays null until a detail load
     * succeeds and is what the call button dials.
     */
    private String phone;

    @Override
    protected void initViews(View contentView, Bundle savedInstanceState) {
        super.initViews(contentView, savedInstanceState);
        setPagerVisible(true);
        // From here on, views are looked up in the fragment's own content view rather than in the
        // parameter.
        contentView = getContentView();

        avatarView = (CallalinCircleImageView) contentView
                .findViewById(R.id.iv_user_photo);
        userNameView = (TextView) contentView.findViewById(R.id.tv_user_name);
        orderTypeView = (TextView) contentView
                .findViewById(R.id.tv_rush_order_type);
        statusView = (TextView) contentView.findViewById(R.id.tv_order_status);
        messageLayout = (LinearLayout) contentView.findViewById(R.id.ll_send_message);
        enquiryView = (TextView) contentView.findViewById(R.id.tv_go_enquiry);
        parentLayout=(LinearLayout)contentView.findViewById(R.id.parent);
        // The header block stays hidden until showOrderDetail makes it visible; the waiting dialog
        // shown next is dismissed by OrderDetailTask on success or error.
        parentLayout.setVisibility(View.GONE);
        DialogHelper.showWaiting(getActivity());
        JavaLoginInfo.get();

        messageLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventTracker.track(getActivity(), "ClickSendMessage", "点击发信息", 1);
                DialogUtils.postToast(getActivity(), "功能正在开发，请电话联系");
            }
        });
        // Inside the anonymous listener "this" is the listener, so the fragment is captured here
        // to become the task's weak target.
        final OrderDetailFragment fragment=this;
        contentView.findViewById(R.id.tv_go_enquiry).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventTracker.track(getActivity(), "ClickInquiry", "点击询价", 1);
                // The order id is read from the arguments at click time, so the car list is
                // fetched for the order the fragment was created with.
                AsyncExecutor.execute(new ReportCarTask(fragment, getArguments().getString("id")));
            }
        });
        contentView.findViewById(R.id.ll_call_phone).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventTracker.track(getActivity(), "ClickPhone", "点击打电话", 1);
                callPhone(phone);
            }
        });
        contentView.findViewById(R.id.ll_call_people).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventTracker.track(getActivity(), "ClickService", "点击联系客服", 1);
                // The service number goes through the same confirm-then-dial flow as the
                // customer's phone.
                callPhone("4000000000");
            }
        });
        // The receiver is registered before the first load and stays registered until onDestroy.
        registerRefreshReceiver();
        refreshData();
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_base_rush_order;
    }


    /**
     * Stores the order id under "id", the key that refreshData, loadData and the enquiry button
     * read; instantiate creates the fragment through its no-arg constructor with these arguments.
     */
    public static Fragment newInstance(String orderId) {
        Bundle args = new Bundle();
        args.putString("id", orderId);
        return Fragment.instantiate(AppConfig.getApplication(),
                OrderDetailFragment.class.getName(), args);
    }


    /**
     * Sends the flow list to page index 1, which getDelegates makes the OrderFlowFragment tab; the
     * Serializable cast throws ClassCastException if the returned list type does not implement
     * Serializable.
     */
    private void showOrderFlow(List<RushOrderFlowBean> result) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("orderFlow", (Serializable) result);
        updatePageArguments(1, bundle);
    }

    /**
     * Reveals the header, caches the detail and its user's phone, sends the detail under
     * "orderDetail" to page index 0 (OrderInfoFragment), then fills the header; detail.getUser()
     * must be non-null or this throws.
     */
    private void showOrderDetail(RushOrderDetail detail) {
        //加载完后显示头部与订单信息
        parentLayout.setVisibility(View.VISIBLE);
        this.orderDetail = detail;
        this.phone=detail.getUser().getPhone();
        Bundle b = new Bundle();
        b.putSerializable("orderDetail", detail);
        updatePageArguments(0, b);
        updateHeader(detail);
    }

    /**
     * Loads the avatar with a placeholder image, shows the user name, order type and a status text
     * derived from the detection order's status code.
     */
    private void updateHeader(RushOrderDetail detail) {
        avatarView.loadFromUrl(detail.getUser().getAvatar(),
                R.mipmap.dh__ic_dingdan_zhanweitu);
        userNameView.setText(detail.getUser().getName());
        String status;
        Drawable drawable = getActivity().getBaseContext().getResources()
                .getDrawable(R.drawable.dh__shape_orinage);
        // Only the "预约单" type gets the orange background; the order type must be non-null because
        // equals is called on it.
        if (detail.getDetectionOrder().getOrderType().equals("预约单")) {
            orderTypeView.setBackground(drawable);
        }

        orderTypeView.setText(detail.getDetectionOrder().getOrderType());
        status = "已完成";
        // The text defaults to "已完成": status 30 gives "等待支付", -1 gives "已取消" and also hides the
        // enquiry button, and any other code such as 40 keeps "已完成".
        switch (detail.getDetectionOrder().getStatus()) {
            case 30:
                status = "等待支付";
                break;
            case -1:
                status = "已取消";
                enquiryView.setVisibility(View.GONE);
                break;
        }
        statusView.setText(status);
    }

    /**
     * Listens through BroadcastHelper's manager for the rush-order refresh action and reloads on
     * each broadcast.
     */
    private void registerRefreshReceiver() {
        refreshReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                refreshData();
            }
        };
        BroadcastHelper.getManager().registerReceiver(refreshReceiver,
                "cn.solnetro.base.ACTION_RUSH_ORDER_REFRESH");
    }

    /**
     * Starts the detail and flow tasks one after the other; nothing here orders their completion,
     * so the flow tab may fill before the header. Subclasses overriding this must call super.
     */
    @CallSuper
    public void refreshData() {
        String orderId = getArguments().getString("id");
        AsyncExecutor.execute(new OrderDetailTask(this, orderId));
        AsyncExecutor.execute(new OrderFlowTask(this, orderId));
    }

    /**
     * Reloads every time the fragment resumes, so data is fetched again whenever the screen
     * returns to the foreground.
     */
    @Override
    public void onResume() {
        super.onResume();
        loadData();
    }

    /**
     * Starts the same two tasks as refreshData; overrides must call super to keep both loads.
     */
    @CallSuper
    protected void loadData() {
        String orderId = getArguments().getString("id");
        AsyncExecutor.execute(new OrderDetailTask(this, orderId));
        AsyncExecutor.execute(new OrderFlowTask(this, orderId));
    }

    /**
     * The list order fixes the page indices: 0 is order info and 1 is order flow, matching the
     * indices used in showOrderDetail and showOrderFlow, so reordering these tabs would send each
     * bundle to the wrong page.
     */
    @Override
    protected List<TabItem> getDelegates() {
        List<TabItem>items=new ArrayList<>();
        PagerSlidingTabStrip.Tab e1=new PagerSlidingTabStrip.Tab("订单信息","订单信息");
        items.add(new TabItem(e1,OrderInfoFragment.class,null));
        PagerSlidingTabStrip.Tab e2=new PagerSlidingTabStrip.Tab("订单状态","订单状态");
        items.add(new TabItem(e2,OrderFlowFragment.class,null));
        return items;
    }

    /**
     * Unregisters the receiver so no refresh broadcast reaches this fragment after it is
     * destroyed.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        BroadcastHelper.getManager().unregister(refreshReceiver);
    }

    /**
     * Fetches the order detail for one order id; the fragment is passed to WeakTask as its target
     * and read back with getTarget for each callback.
     */
    private static final class OrderDetailTask extends WeakTask {
        private String orderId;

        public OrderDetailTask(OrderDetailFragment fragment, String orderId) {
            super(fragment);
            this.orderId = orderId;
        }

        @Override
        public Object call() throws InternalException {
            return fetchOrderDetail();
        }

        public RushOrderDetail fetchOrderDetail() throws InternalException {
            return new RushApi().getOrderDetail(orderId);
        }

        @Override
        public void onSuccess(final Object data) {
            deliverOrderDetail((RushOrderDetail) data);
        }

        /**
         * Shows the detail first and then dismisses the waiting dialog that initViews opened.
         */
        public void deliverOrderDetail(RushOrderDetail result) {
            ((OrderDetailFragment) getTarget()).showOrderDetail(result);
            DialogHelper.dismissDialog(((OrderDetailFragment)getTarget()).getActivity());
        }

        /**
         * The waiting dialog is dismissed on error too, and the toast appends the exception
         * message, which string concatenation prints as "null" when the message is null.
         */
        @Override
        public void onError(Exception e) {
            super.onError(e);
            DialogHelper.dismissDialog(((OrderDetailFragment)getTarget()).getActivity());
            DialogUtils.postToast(((OrderDetailFragment) getTarget()).getActivity(), "获取订单信息失败：" + e.getMessage());
        }
    }

    /**
     * Fetches the order's flow steps; unlike the detail task it never touches the waiting dialog,
     * and on error it only shows a toast.
     */
    private static class OrderFlowTask extends WeakTask {
        private String orderId;

        public OrderFlowTask(OrderDetailFragment fragment, String orderId) {
            super(fragment);
            this.orderId = orderId;
        }

        @Override
        public Object call() {
            return fetchOrderFlow();
        }

        public List<RushOrderFlowBean> fetchOrderFlow() {
            return new RushApi().getOrderFlow(orderId);
        }

        @Override
        public void onSuccess(final Object data) {
            deliverOrderFlow((List<RushOrderFlowBean>) data);
        }

        /**
         * Hands the list to showOrderFlow, which passes it to the flow tab.
         */
        public void deliverOrderFlow(List<RushOrderFlowBean> result) {
            ((OrderDetailFragment) getTarget()).showOrderFlow(result);
        }

        @Override
        public void onError(Exception e) {
            LogUtils.stackTraceToString(e);
            DialogUtils.showToast("获取订单流程失败！（" + e.getMessage() + ")");
        }
    }

    /**
     * With exactly one car it sets result code 33 with "name" 0 on the host activity, prepares the
     * enquiry, opens RepairEnquiryActivity with that car and finishes the host; any other count,
     * including zero, shows the picker dialog instead.
     */
    private void showReportCars(ReportCarInfo result) {
        List<TestReportCarInfo> list = result.getCarInfo();
        // Concatenating with "" turns the id into its string form, so an id of 123 becomes "123".
        final String detectionId = "" + result.getDetectionId();
        if (list.size() == 1) {
            Intent intent_back = new Intent();
            intent_back.putExtra("name", 0);
            getActivity().setResult(33, intent_back);
            ((SolneTroApplication) getActivity().getApplication()).prepareEnquiry();
            Intent intent = new Intent(getActivity(), RepairEnquiryActivity.class);
            intent.putExtra("detectionId", detectionId);
            intent.putExtra("carInfo", list.get(0));
            startActivity(intent);
            getActivity().finish();
        } else {
            final AlertDialog dialog = new AlertDialog.Builder(getActivity(), R.style.BottomDialog).create();
            View contentView = LayoutInflater.from(getActivity()).inflate(R.layout.bottom_dialog_history_car, null);

            TextView finish = (TextView) contentView.findViewById(R.id.tv_finish);
            ListView rv_history_car = (ListView) contentView.findViewById(R.id.rv_history_car);
            TextView add_car = (TextView) contentView.findViewById(R.id.tv_add_car);
            TextView history_car_title = (TextView) contentView.findViewById(R.id.history_car_title);
            history_car_title.setText("选择询价车辆");
            add_car.setVisibility(View.GONE);
            finish.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            // The adapter receives the car list and detection id; its action listener closes the
            // dialog once a car action completes.
            CarHistoryAdapter adapter = new CarHistoryAdapter(list, getActivity(), detectionId, 1);
            adapter.setActionListener(new CarHistoryAdapter.OnCarActionListener() {
                @Override
                public void onAction() {
                    dialog.dismiss();
                }
            });
            rv_history_car.setAdapter(adapter);
            // A minimum width larger than any screen makes the content take all the width the
            // dialog window allows.
            contentView.setMinimumWidth(10000);
            dialog.setView(contentView);
            dialog.getWindow().setGravity(Gravity.BOTTOM);
            dialog.getWindow().setWindowAnimations(R.style.BottomDialog_Animation);
            dialog.show();
            // The height is changed after show() so it applies to the shown window; with more than
            // five cars and a 1920-pixel-high display, the dialog gets 1920 × 0.6 = 1152 pixels.
            if (list.size() > 5) {
                Display display_1 = getActivity().getWindowManager().getDefaultDisplay();
                WindowManager.LayoutParams lp_1 = dialog.getWindow().getAttributes();
                lp_1.height = (int) (display_1.getHeight() * 0.6);
                dialog.getWindow().setAttributes(lp_1);
            }
        }
    }

    /**
     * Asks for confirmation with the number in the message, then dials directly with ACTION_CALL,
     * which on Android needs the CALL_PHONE permission.
     */
    private void callPhone(final String phone) {
        DialogHelper.showConfirm(getActivity(), "将拨打电话：" + phone, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_CALL);
                intent.setData(Uri.parse("tel:" + phone));
                startActivity(intent);
            }
        });
    }

    /**
     * Fetches the order's cars for the enquiry button, showing the waiting dialog in onStart and
     * dismissing it in onFinish.
     */
    private static final class ReportCarTask extends WeakTask {
        private String orderId;

        public ReportCarTask(OrderDetailFragment pragment, String orderId) {
            super(pragment);
            this.orderId = orderId;
        }

        @Override
        public void onStart() {
            super.onStart();
            DialogHelper.showWaiting(((OrderDetailFragment) getTarget()).getActivity());
        }

        @Override
        public Object call() throws InternalException {
            return fetchReportCars();
        }

        public ReportCarInfo fetchReportCars() throws InternalException {
            return new RushApi().getCarInfo(orderId);
        }

        @Override
        public void onSuccess(final Object data) {
            deliverReportCars((ReportCarInfo) data);
        }

        public void deliverReportCars(ReportCarInfo result) {
            ((OrderDetailFragment) getTarget()).showReportCars(result);
        }

        @Override
        public void onError(Exception e) {
            // The error toast shows only the exception message.
            super.onError(e);
            DialogUtils.postToast(((OrderDetailFragment) getTarget()).getActivity(), e.getMessage());
        }

        @Override
        public void onFinish() {
            super.onFinish();
            DialogHelper.dismissDialog(((OrderDetailFragment) getTarget()).getActivity());
        }
    }
}
