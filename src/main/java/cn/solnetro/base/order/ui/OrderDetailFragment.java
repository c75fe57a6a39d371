/*
 * Shows an order's header (car brand, plate, logo and order code) above a two-page pager, and
 * keeps both pages supplied with data. initViews binds the header and adds the subclass's action
 * view. It then registers a refresh receiver and calls loadData, which starts two independent
 * AsyncExecutor tasks: one for the order detail, one for the order flow. Each task's success
 * callback reaches back into the fragment. The detail fills the header and goes to page 1,
 * OrderInfoFragment; the flow goes to page 0, OrderFlowFragment; both travel as Serializable
 * bundle entries. A refresh broadcast reruns loadData, and onDestroy unregisters that receiver.
 */
package cn.solnetro.base.order.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.CallSuper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.callalin.android.core.api.async.AsyncExecutor;
import cn.callalin.android.core.api.async.WeakTask;
import cn.callalin.android.core.api.exception.ApiException;
import cn.callalin.android.core.api.exception.InternalException;
import cn.callalin.android.core.ui.DialogUtils;
import cn.callalin.android.core.utils.LogUtils;
import cn.callalin.android.core.utils.StringUtils;
import cn.callalin.android.image.view.CallalinCircleImageView;
import cn.callalin.android.ui.framework.fragment.viewpager.tabhost.TabFragment;
import cn.callalin.android.ui.framework.fragment.viewpager.tabhost.TabItem;
import cn.callalin.android.ui.framework.widget.tab.PagerSlidingTabStrip;
import cn.solnetro.base.common.helper.BroadcastHelper;
import cn.solnetro.base.order.api.OrderApi;
import cn.solnetro.base.order.bean.OrderFlowInfo;
import cn.solnetro.base.order.refactor.CarInfoEntity;
import cn.solnetro.base.order.refactor.OrderDetails;

import com.sawa.module.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 订单详情页基类。
 */
public abstract class OrderDetailFragment extends TabFragment {

    private CallalinCircleImageView carLogoView;
    private TextView carNoView;
    private TextView orderIdView;
    private TextView carBrandView;
    protected OrderDetails orderDetail;
    private BroadcastReceiver refreshReceiver;

    @Override
    protected void initViews(View contentView, Bundle savedInstanceState) {
        super.initViews(contentView, savedInstanceState);

        setPagerVisible(true);

        // 根据布局Id找到控件
        contentView = getContentView();
        // The header views are bound first because the loader callbacks, started at the end of
        // this method, write into them.
        carBrandView = (TextView) contentView.findViewById(R.id.tv_carBrand);
        carNoView = (TextView) contentView.findViewById(R.id.tv_carNo);
        orderIdView = (TextView) contentView.findViewById(R.id.tv_orderId);
        carLogoView = (CallalinCircleImageView) contentView.findViewById(R.id.iv_carLogo);
        titleLayout = (LinearLayout) contentView.findViewById(R.id.title);
        // For the order types in this list, the title block is hidden once the detail arrives.
        // OrderInfoFragment keeps the same two entries to switch its own labels.
        tagList = new ArrayList<>();
        tagList.add("精品");
        tagList.add("活动");

        final FrameLayout flAction = (FrameLayout) contentView.findViewById(R.id.fl_action);
        // The subclass supplies the action area, which is added into fl_action before any data
        // loads.
        final View actionView = createActionView();
        flAction.addView(actionView);
        registerRefreshReceiver();
        loadData();
    }

    private LinearLayout titleLayout;
    private List<String> tagList;

    private void showOrderDetail(OrderDetails orderDetail) {
        // The detail is stored before bindCarInfo, which reads orderDetail; as a protected field
        // it stays readable by subclasses after each load.
        this.orderDetail = orderDetail;

        bindCarInfo();
        // The order type is compared against tagList. Once the title block is hidden, nothing here
        // shows it again, even if a later refresh returns another type.
        if (tagList.contains(orderDetail.getOrder().getOrderType())) {
            titleLayout.setVisibility(View.GONE);
        }
        Bundle bundle = new Bundle();
        bundle.putSerializable("orderDetail", orderDetail);
        // Index 1 is the OrderInfoFragment page built by getDelegates; its handleBundle reads this
        // same "orderDetail" key.
        updatePageArguments(1, bundle);
    }

    private void showOrderFlow(OrderFlowInfo orderFlow) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("orderFlow", orderFlow);
        // Index 0 is the OrderFlowFragment page; its handleBundle reads "orderFlow" and ignores a
        // bundle without it.
        updatePageArguments(0, bundle);
    }

    private void registerRefreshReceiver() {
        refreshReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // 需前页面请求重新刷新订单详情和订单流程
                loadData();
            }
        };
        // Each broadcast with this action reloads both the detail and the flow for the same
        // orderId. The receiver is removed in onDestroy.
        BroadcastHelper.getManager().registerReceiver(refreshReceiver, "cn.solnetro.base.ACTION_ORDER_REFRESH");
    }

    /**
     * Subclasses may extend the header binding but must call this. Without car info, the brand,
     * plate and logo keep their previous content while the order code is still written. An empty
     * brand falls back to a fixed placeholder label.
     */
    @CallSuper
    protected void bindCarInfo() {
        // 车辆基本信息
        final CarInfoEntity carInfo = orderDetail.getCarInfo();
        if (carInfo != null) {
            carBrandView.setText(StringUtils.isEmpty(carInfo.getBrand()) ? "未知品牌" : carInfo.getBrand());
            carNoView.setText(carInfo.getCarNo());
            // 车辆logo
            carLogoView.loadFromUrl(carInfo.getLogoUrl(), R.mipmap.dh__ic_dingdan_zhanweitu);
        }

        // Unlike car info, the order is dereferenced without a check, so it must be present.
        orderIdView.setText("订单编号：" + orderDetail.getOrder().getCode());
    }

    /**
     * Called once from initViews; the returned view is added into the fl_action container.
     */
    protected abstract View createActionView();

    /**
     * The page order here fixes the indices used by showOrderFlow (0) and showOrderDetail (1). The
     * flow page gets no arguments. The info page gets a bundle whose non-empty "tag" value makes
     * it show its refund amounts block.
     */
    @Override
    protected List<TabItem> getDelegates() {
      ArrayList<TabItem> items = new ArrayList<>();

        Bundle bundle = new Bundle();
        bundle.putString("tag","tag");
        PagerSlidingTabStrip.Tab item1 = new PagerSlidingTabStrip.Tab("订单状态", "退款单状态");
        TabItem itemtab1 = new TabItem(item1, OrderFlowFragment.class, null);
        items.add(itemtab1);


        PagerSlidingTabStrip.Tab item2 = new PagerSlidingTabStrip.Tab("订单信息", "退款单信息");
        TabItem itemtab2 = new TabItem(item2, OrderInfoFragment.class, bundle);
        items.add(itemtab2);

        return items;
    }

    @CallSuper
    public void loadData() {
        long orderId = this.getArguments().getLong("orderId");

        // 获取订单详情
        AsyncExecutor.execute(new OrderDetailLoader(this, orderId));

        // 获取订单状态信息
        AsyncExecutor.execute(new OrderFlowLoader(this, orderId));
    }

    /**
     * The class is static, so the task's only link to the fragment is the target passed to
     * WeakTask. The value returned by call arrives in onSuccess, where it is cast back to
     * OrderDetails.
     */
    private static class OrderDetailLoader extends WeakTask {
        private long orderId;

        public OrderDetailLoader(OrderDetailFragment orderDetailFragment, long orderId) {
            super(orderDetailFragment);
            this.orderId = orderId;
        }

        @Override
        public Object call() throws ApiException, InternalException {
            return fetchOrderDetail();
        }

        public OrderDetails fetchOrderDetail() throws ApiException, InternalException {
            return new OrderApi().getOrderDetails(orderId);
        }

        @Override
        public void onSuccess(Object data) {
            onDetailLoaded((OrderDetails) data);
        }

        public void onDetailLoaded(OrderDetails orderDetail) {
            // Nesting lets the task call the fragment's private showOrderDetail through getTarget.
            OrderDetailFragment orderDetailFragment = (OrderDetailFragment) getTarget();
            orderDetailFragment.showOrderDetail(orderDetail);
        }

        @Override
        public void onError(Exception e) {
            LogUtils.stackTraceToString(e);
            // On failure only a toast with the exception message appears. Neither page gets a new
            // bundle, so their earlier content stays.
            DialogUtils.showToast("获取订单详情失败！（" + e.getMessage() + ")");
        }
    }

    /**
     * Mirrors OrderDetailLoader for the flow request. The two tasks are independent, and nothing
     * here orders their completion.
     */
    private static class OrderFlowLoader extends WeakTask {
        private long orderId;

        public OrderFlowLoader(OrderDetailFragment target, long orderId) {
            super(target);
            this.orderId = orderId;
        }

        @Override
        public Object call() throws ApiException, InternalException {
            return fetchOrderFlow();
        }

        @Override
        public void onSuccess(Object data) {
            onFlowLoaded((OrderFlowInfo) data);
        }

        public OrderFlowInfo fetchOrderFlow() throws ApiException, InternalException {
            return new OrderApi().getOrderFlowInfo(orderId);
        }

        public void onFlowLoaded(OrderFlowInfo orderFlow) {
            OrderDetailFragment orderDetailFragment = (OrderDetailFragment) getTarget();
            orderDetailFragment.showOrderFlow(orderFlow);
        }

        @Override
        public void onError(Exception e) {
            LogUtils.stackTraceToString(e);
            DialogUtils.showToast("获取订单流程失败！（" + e.getMessage() + ")");
        }
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_order_detail;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with registerRefreshReceiver, called from initViews.
        BroadcastHelper.getManager().unregister(refreshReceiver);
    }

    // 更新订单编号
    public void setOrderCode(String orderCode) {
        // Replaces the whole text, including the label prefix that bindCarInfo writes, so callers
        // pass the exact text to show.
        orderIdView.setText(orderCode);
    }
}
