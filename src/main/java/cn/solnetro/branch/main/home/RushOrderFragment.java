/*
 * Shows a broker's order-grabbing screen. It has statistics, a start/stop "listening" control with
 * a wave animation, and a swipe-refreshable order list. Three task classes run through
 * AsyncExecutor and report back to the fragment: stats go to showStats, orders go to showOrders,
 * and a status change goes to toggleRushing. The text of beginRushButton is the only record of the
 * current mode: "开启听单" means resting, and anything else means listening. Every mode switch keeps
 * the button, the wave animation, finishLayout, SolneTroApplication.initialized and
 * UploadLoactionService in step.
 */
package cn.solnetro.branch.main.home;

import cn.callalin.android.core.api.async.WeakTask;
import cn.callalin.android.core.api.async.AsyncExecutor;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.v4.view.animation.LinearOutSlowInInterpolator;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.callalin.android.core.api.exception.ApiException;
import cn.callalin.android.core.api.exception.HttpException;
import cn.callalin.android.core.api.exception.InternalException;
import cn.solnetro.branch.R;
import cn.solnetro.branch.common.ClickTracker;
import cn.solnetro.branch.global.SolneTroApplication;
import cn.solnetro.branch.rush.NewTestReport.View.WaveView;
import cn.solnetro.branch.rush.RushOrderAdapter;
import cn.solnetro.branch.rush.UploadLoactionService;
import cn.solnetro.branch.rush.RushApi;
import cn.solnetro.branch.rush.activity.TobeTreatedActivity;
import cn.solnetro.branch.rush.bean.RushOrderItemBean;
import cn.solnetro.branch.rush.bean.StatBean;

import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class RushOrderFragment extends com.sawa.module.base.BaseFragment {

    private WaveView waveView;
    private TextView orderNumView, receiptNumView, toBeTreatedView, beginRushButton;
    private FrameLayout finishLayout;
    private LinearLayout refreshLayout;
    private RecyclerView contentList;
    private SwipeRefreshLayout swipeRefresh;
    private RushOrderAdapter orderAdapter;


    @Override
    protected int getLayoutId() {
        return R.layout.activity_main_rush_order;
    }

    @Override
    protected void initViews(View contentView, Bundle savedInstanceState) {
        super.initViews(contentView, savedInstanceState);
        // Keeps the soft keyboard hidden for the host activity's window while this screen is
        // shown.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        View root = getContentView();
        // Delegates to the private overload, which binds views, wires the click listeners and
        // starts the first stats load.
        initViews(root);
    }

    private void initViews(View root) {
        waveView = (WaveView) root.findViewById(R.id.wave_view);
        waveView.setDuration(5000);
        waveView.setStyle(Paint.Style.FILL);
        waveView.setColor(Color.parseColor("#FF0ED4C1"));
        waveView.setInitialRadius(60);
        waveView.setMaxRadius(800);
        waveView.setInterpolator(new LinearOutSlowInInterpolator());
        orderNumView = (TextView) root.findViewById(R.id.tv_order_num);
        receiptNumView = (TextView) root.findViewById(R.id.tv_receipt_num);
        toBeTreatedView = (TextView) root.findViewById(R.id.tv_to_be_treated);
        beginRushButton = (TextView) root.findViewById(R.id.tv_begin_rush);
        finishLayout = (FrameLayout) root.findViewById(R.id.fl_finish);
        refreshLayout = (LinearLayout) root.findViewById(R.id.ll_refresh);
        contentList = (RecyclerView) root.findViewById(R.id.rv_content);
        swipeRefresh = (SwipeRefreshLayout) root.findViewById(R.id.swipeRefreshLayout);
        //加载分析统计
        AsyncExecutor.execute(new LoadStatsTask(this));
        //设置按钮
        root.findViewById(R.id.fl_setting).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cn.callalin.android.core.ui.DialogUtils.postToast(getActivity(), "功能开发中");
            }
        });
        //开启停止接单按钮
        beginRushButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ClickTracker.trackEvent(getActivity(), "ClickOpen", "点击开启听单", 1);

                // Asks the server to switch to listening; the button label changes only later, in
                // RushStatusTask.onStatusUpdated, after the request succeeds.
                AsyncExecutor.execute(new RushStatusTask(RushOrderFragment.this, "正在听单"));

            }
        });
        finishLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ClickTracker.trackEvent(getActivity(), "ClickClose", "点击关闭听单", 1);
                AsyncExecutor.execute(new RushStatusTask(RushOrderFragment.this, "休息"));

            }
        });
        //查看 待处理诊断单列表
        toBeTreatedView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Relies on the exact text that showStats or onActivityResult writes when nothing
                // is pending; any other label opens the pending list.
                if (toBeTreatedView.getText().equals("没有待处理的诊断单")) {
                    cn.callalin.android.core.ui.DialogUtils.postToast(getActivity(), "暂无待处理诊断单");
                } else {
                    Intent intent = new Intent(getActivity(), TobeTreatedActivity.class);
                    // Request code 33; onActivityResult tests the result code against 33, not this
                    // request code.
                    startActivityForResult(intent, 33);
                }
            }
        });
        contentList.setLayoutManager(new LinearLayoutManager(getActivity()));
        // The list starts empty and is filled by showOrders after LoadOrdersTask returns.
        orderAdapter = new RushOrderAdapter(new ArrayList<>(), getActivity(), 1);
        contentList.setAdapter(orderAdapter);
        setupListeners();
    }

    /**
     * Flips between the two modes, using the button label as the current state. From "开启听单" it
     * starts the wave, disables the button so that stopping goes only through finishLayout, sets
     * the global flag and starts the location service. Otherwise it undoes each of these.
     */
    private void toggleRushing() {
        if (beginRushButton.getText().toString().equals("开启听单")) {
            waveView.start();
            beginRushButton.setEnabled(false);
            finishLayout.setVisibility(View.VISIBLE);
            beginRushButton.setText("正在听单...");
            // Makes the button background fully transparent while listening.
            beginRushButton.setBackgroundColor(0x00000000);
            SolneTroApplication.initialized = true;
            getActivity().startService(new Intent(getActivity().getApplicationContext(), UploadLoactionService.class));
        } else {
            waveView.stop();
            beginRushButton.setEnabled(true);
            finishLayout.setVisibility(View.GONE);
            beginRushButton.setText("开启听单");
            beginRushButton.setBackgroundResource(R.drawable.dh__shape_blueprimary_r1111_r5_w0);
            SolneTroApplication.initialized = false;
            getActivity().stopService(new Intent(getActivity().getApplicationContext(), UploadLoactionService.class));

        }
    }

    /**
     * Can be reached after the fragment has left its activity, so it returns early when there is
     * none, because the startService/stopService calls below need it.
     */
    private void showStats(StatBean statBean) {
        if (getActivity() == null) {
            return;
        }
        orderNumView.setText(String.valueOf(statBean.getTotalOrderNum()));
        receiptNumView.setText(statBean.getTotalIncome());
        // For example, 3 pending orders gives "您有3项正在进行中的诊断单▶" in orange; 0 gives the grey empty
        // message that the click handler on toBeTreatedView checks for.
        if (statBean.getPendingOrderNum() > 0) {
            toBeTreatedView.setText("您有" + statBean.getPendingOrderNum() + "项正在进行中的诊断单▶");
            toBeTreatedView.setTextColor(0xFFE69C71);
        } else {
            toBeTreatedView.setText("没有待处理的诊断单");
            toBeTreatedView.setTextColor(0xFF62646F);
        }
        // The server status overrides local state: "休息" forces the resting UI and stops the
        // service whatever the label showed. Any status other than these two leaves the controls
        // unchanged.
        if (!TextUtils.isEmpty(statBean.getBrokerEntity().getGrabOrderStatus()) && statBean.getBrokerEntity().getGrabOrderStatus().equals("休息")) {
            waveView.stop();
            beginRushButton.setEnabled(true);
            beginRushButton.setText("开启听单");
            finishLayout.setVisibility(View.GONE);
            beginRushButton.setBackgroundResource(R.drawable.dh__shape_blueprimary_r1111_r5_w0);
            SolneTroApplication.initialized = false;
            getActivity().stopService(new Intent(getActivity().getApplicationContext(), UploadLoactionService.class));
        } else if (!TextUtils.isEmpty(statBean.getBrokerEntity().getGrabOrderStatus()) && statBean.getBrokerEntity().getGrabOrderStatus().equals("正在听单")) {
            // As in toggleRushing: while listening, stopping goes through finishLayout only.
            beginRushButton.setEnabled(false);
            beginRushButton.setText("正在听单...");
            beginRushButton.setBackgroundColor(0x00000000);
            waveView.start();
            finishLayout.setVisibility(View.VISIBLE);
            SolneTroApplication.initialized = true;
            getActivity().startService(new Intent(getActivity().getApplicationContext(), UploadLoactionService.class));
        }
    }

    /**
     * An empty list shows refreshLayout in place of the list. The refresh spinner is cleared
     * either way.
     */
    private void showOrders(List<RushOrderItemBean> orders) {
        if (orders.size() > 0) {
            refreshLayout.setVisibility(View.GONE);
        } else {
            refreshLayout.setVisibility(View.VISIBLE);
        }
        orderAdapter.setOrders(orders);
        swipeRefresh.setRefreshing(false);
    }


    /**
     * Loads the broker statistics through RushApi and passes the result to showStats. It is run
     * from initViews, onResume and pull-to-refresh.
     */
    private static final class LoadStatsTask extends WeakTask {
        public LoadStatsTask(RushOrderFragment target) {
            super(target);
        }

        @Override
        public Object call() throws InternalException {
            return fetchStats();
        }

        public StatBean fetchStats() throws InternalException {
            return new RushApi().getBrokerStat();
        }

        @Override
        public void onSuccess(Object result) {
            deliverStats((StatBean) result);
        }


        public void deliverStats(StatBean statBean) {
            RushOrderFragment rushOrderFragment = (RushOrderFragment) getTarget();
            rushOrderFragment.showStats(statBean);
        }

        @Override
        public void onError(Exception e) {
            super.onError(e);
            RushOrderFragment rushOrderFragment = (RushOrderFragment) getTarget();
            // Shows the exception message in parentheses after the failure text.
            cn.callalin.android.core.ui.DialogUtils.postToast(rushOrderFragment.getActivity(), "统计数据失败:(" + e.getMessage() + ")");
        }
    }

    /**
     * Fetches one page of grab orders for showOrders; every caller in this class asks for page 0.
     */
    private static final class LoadOrdersTask extends WeakTask {

        private int page;

        public LoadOrdersTask(RushOrderFragment target, int page) {
            super(target);
            this.page = page;
        }

        @Override
        public void onStart() {
            super.onStart();
        }

        @Override
        public Object call() {
            return loadOrders();
        }

        public List<RushOrderItemBean> loadOrders() {
            return new RushApi().listGrabOrders(page);
        }

        @Override
        public void onSuccess(Object result) {
            deliverOrders((List<RushOrderItemBean>) result);
        }

        public void deliverOrders(List<RushOrderItemBean> orders) {
            RushOrderFragment rushOrderFragment = (RushOrderFragment) getTarget();
            rushOrderFragment.showOrders(orders);
        }

        @Override
        public void onFinish() {
            super.onFinish();
        }

        @Override
        public void onError(Exception e) {
            super.onError(e);
            RushOrderFragment rushOrderFragment = (RushOrderFragment) getTarget();
            // Stops the pull-to-refresh spinner on failure as well, since showOrders is not
            // reached.
            rushOrderFragment.swipeRefresh.setRefreshing(false);
            cn.callalin.android.core.ui.DialogUtils.postToast(rushOrderFragment.getActivity(), "获取诊断单列表失败");
        }
    }


    /**
     * Sends "正在听单" or "休息" to the server. On success toggleRushing runs whatever Boolean comes
     * back, but only when the current label does not already show the requested status.
     */
    private static final class RushStatusTask extends WeakTask {

        private String status;

        public RushStatusTask(RushOrderFragment target, String status) {
            super(target);
            this.status = status;
        }

        @Override
        public Object call() throws ApiException, HttpException, InternalException {
            return requestRushStatus();
        }

        public Boolean requestRushStatus() throws ApiException, HttpException, InternalException {
            return new RushApi().listenOrderStatus(status);
        }

        @Override
        public void onSuccess(Object result) {
            onStatusUpdated((Boolean) result);
        }


        /**
         * Trace: status "正在听单" with label "开启听单" toggles into listening, and status "休息" with any
         * other label toggles into resting. A repeated request whose mode is already shown does
         * nothing.
         */
        public void onStatusUpdated(Boolean aBoolean) {

            RushOrderFragment rushOrderFragment = (RushOrderFragment) getTarget();
            boolean resting = rushOrderFragment.beginRushButton.getText().toString().equals("开启听单");
            if (resting == "正在听单".equals(status)) {
                rushOrderFragment.toggleRushing();
            }
        }

        @Override
        public void onError(Exception e) {
            super.onError(e);
            RushOrderFragment rushOrderFragment = (RushOrderFragment) getTarget();
            // The label is still unchanged after a failed request, so it tells which request
            // failed: a resting label means starting failed.
            if (rushOrderFragment.beginRushButton.getText().toString().equals("开启听单")) {
                cn.callalin.android.core.ui.DialogUtils.postToast(rushOrderFragment.getActivity(), "开启听单失败" + e.getMessage());
            } else {
                cn.callalin.android.core.ui.DialogUtils.postToast(rushOrderFragment.getActivity(), "结束听单失败:" + e.getMessage());
            }
        }
    }


    /*
        设置监听器
     */
    private void setupListeners() {
        setupRefresh();
    }

    private void setupRefresh() {
        // A pull reloads page 0 and the statistics together; the spinner is cleared by showOrders
        // or by LoadOrdersTask.onError.
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                AsyncExecutor.execute(new LoadOrdersTask(RushOrderFragment.this, 0));
                AsyncExecutor.execute(new LoadStatsTask(RushOrderFragment.this));
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("诊断页");
        // The label survives pausing, so the wave animation is restarted here whenever it shows
        // the listening mode.
        if (!(beginRushButton.getText().toString().equals("开启听单"))) {
            waveView.start();
        }
        // Each resume reloads the first page and the statistics, so server-side changes appear on
        // return.
        AsyncExecutor.execute(new LoadOrdersTask(RushOrderFragment.this, 0));
        AsyncExecutor.execute(new LoadStatsTask(RushOrderFragment.this));
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("诊断页");
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The pending-orders label is reset at once from this result, without waiting for the next
        // statistics load.
        if (resultCode == 33 && data != null) {
            toBeTreatedView.setText("没有待处理的诊断单");
            toBeTreatedView.setTextColor(0xFF62646F);
        }
    }
}
