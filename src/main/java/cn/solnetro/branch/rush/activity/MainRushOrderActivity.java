/*
 * Shows the order-grabbing screen: a list of open orders filtered by type, the broker's
 * statistics, and a checkbox that starts or stops listening for orders. Each network call is a
 * WeakTask built with this activity and posted through AsyncExecutor, and its success handler
 * calls back into showOrders, showStats or the title. The orderFilter field is the shared state:
 * the radio listeners set it, and onResume, pull-to-refresh and the empty-view click reload with
 * whatever value it holds. The listening checkbox starts or stops UploadLoactionService, sets the
 * static SolneTroApplication.initialized flag and posts the new status to the server, and
 * showStats later checks or unchecks it from the status the server reports.
 */
package cn.solnetro.branch.rush.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import cn.callalin.android.core.api.async.WeakTask;
import cn.callalin.android.core.api.async.AsyncExecutor;
import cn.callalin.android.core.ui.DialogUtils;
import cn.callalin.android.ui.framework.activity.BaseTitleActivity;
import cn.callalin.android.ui.framework.activity.title.TitleBar;
import cn.callalin.android.core.api.exception.ApiException;
import cn.callalin.android.core.api.exception.HttpException;
import cn.callalin.android.core.api.exception.InternalException;
import cn.solnetro.branch.R;
import cn.solnetro.branch.global.SolneTroApplication;
import cn.solnetro.branch.rush.RushApi;
import cn.solnetro.branch.rush.RushOrderAdapter;
import cn.solnetro.branch.rush.UploadLoactionService;
import cn.solnetro.branch.rush.bean.RushOrderItemBean;
import cn.solnetro.branch.rush.bean.StatBean;

import com.sawa.module.toast.ToastHelper;

import java.util.ArrayList;
import java.util.List;

public class MainRushOrderActivity extends BaseTitleActivity implements View.OnClickListener {

    /**
     * Listening toggle; ToggleTask reads its checked state to choose the toast and title, so it
     * must reflect the status just sent.
     */
    private CheckBox startRushBox;
    /**
     * Holds this activity so the anonymous listeners can cast it back to MainRushOrderActivity
     * when they build tasks.
     */
    private Context hostContext;
    private TextView toBeTreatedView;
    private RadioButton allOrdersRadio;
    private RadioButton instantOrderRadio;
    private RadioButton appointOrderRadio;
    private RushOrderAdapter orderAdapter;
    private RecyclerView orderListView;
    /**
     * Order type passed to RushApi.listGrabOrders: 0 for all, 1 for instant, 2 for appointment, as
     * the radio listeners set it. It starts at 0, which matches the all-orders radio checked in
     * onCreate.
     */
    private int orderFilter;

    private TextView orderCountView;
    private TextView incomeView;
    private SwipeRefreshLayout refreshLayout;

    /**
     * Shown only when the loaded list is empty; it is also clickable and reloads the list with the
     * current filter.
     */
    private LinearLayout emptyView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The screen content is inflated into the container that the base title activity provides
        // below its title bar.
        FrameLayout localFrameLayout = (FrameLayout) findViewById(R.id.ui_framework__fragment_container);
        View localView = View.inflate(this, R.layout.activity_main_rush_order, null);
        localFrameLayout.addView(localView);
        getTitleShadow().setVisibility(View.GONE);
        TitleBar titleBar = getTitleView();

        // 获取全局ApplicationContext
        SolneTroApplication application = (SolneTroApplication) getApplication();
        application.addActivity(this);
        hostContext = this;

        startRushBox = (CheckBox) findViewById(R.id.tv_start_rush);
        toBeTreatedView = (TextView) findViewById(R.id.tv_to_be_treated);
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipeRefreshLayout);
        toBeTreatedView.setOnClickListener(this);
        allOrdersRadio = (RadioButton) findViewById(R.id.rb_all);
        instantOrderRadio = (RadioButton) findViewById(R.id.rb_real_time_order);
        appointOrderRadio = (RadioButton) findViewById(R.id.rb_appoint_order);
        emptyView = (LinearLayout) findViewById(R.id.ll_refresh);
        emptyView.setOnClickListener(this);
        allOrdersRadio.setOnClickListener(this);
        instantOrderRadio.setOnClickListener(this);
        appointOrderRadio.setOnClickListener(this);
        orderListView = (RecyclerView) findViewById(R.id.rv_content);
        // Adds a title-bar button that opens TestOrderListActivity.
        addOrderListButton(titleBar);
        // Statistics are fetched here and again in onResume; their result can also change the
        // listening checkbox.
        AsyncExecutor.execute(new StatsTask(this));

        // 开始听单(调用开启服务方法)
        startRushBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Both branches change the static flag and the service before the server is told;
                // the ToggleTask result only drives the toast and title.
                if (isChecked) {
                    startRushBox.setText("停止听单");
                    SolneTroApplication application = (SolneTroApplication) getApplication();
                    SolneTroApplication.initialized = true;
                    startService(new Intent(getApplicationContext(), UploadLoactionService.class));
                    // 向服务器提交听单状态
                    AsyncExecutor.execute(new ToggleTask((MainRushOrderActivity) hostContext, "正在听单"));
                } else {
                    startRushBox.setText("开始听单");
                    SolneTroApplication application = (SolneTroApplication) getApplication();
                    SolneTroApplication.initialized = false;
                    stopService(new Intent(getApplicationContext(), UploadLoactionService.class));
                    // 向服务器提交听单状态
                    AsyncExecutor.execute(new ToggleTask((MainRushOrderActivity) hostContext, "休息"));
                }
            }
        });

        orderListView.setLayoutManager(new LinearLayoutManager(this));
        // Starts with an empty list; showOrders replaces its contents once a load succeeds.
        orderAdapter = new RushOrderAdapter(new ArrayList<RushOrderItemBean>(), this, 1);
        orderListView.setAdapter(orderAdapter);

        // Checked before the checked-change listeners are bound, so no load fires here; the first
        // list load comes from onResume, with orderFilter still 0.
        allOrdersRadio.setChecked(true);
        bindFilterListeners();
        setupRefresh();
    }


    /**
     * Builds a white text view with 26px of right padding and wrap-content size (-2 in both
     * directions), then adds it to the right side of the title bar.
     */
    private void addOrderListButton(TitleBar paramTitleBar) {
        TextView localTextView = new TextView(this);
        localTextView.setPadding(0, 0, 26, 0);
        localTextView.setTextColor(Color.WHITE);
        localTextView.setText("查看订单");
        paramTitleBar.addRightView(localTextView, new ViewGroup.LayoutParams(-2, -2));
        localTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent localIntent = new Intent(hostContext, TestOrderListActivity.class);
                startActivity(localIntent);
            }
        });
    }

    /**
     * Each radio loads only when it becomes checked, so the radio that is unchecked in the same
     * switch does nothing and one switch causes one load. Example: tapping the instant radio sets
     * orderFilter to 1 and lists orders with filter 1.
     */
    private void bindFilterListeners() {
        allOrdersRadio.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {

                if (isChecked) {
                    orderFilter = 0;
                    AsyncExecutor.execute(new OrderListTask((MainRushOrderActivity) hostContext, orderFilter));
                }
            }
        });

        instantOrderRadio.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {

                if (isChecked) {
                    orderFilter = 1;
                    AsyncExecutor.execute(new OrderListTask((MainRushOrderActivity) hostContext, orderFilter));
                }
            }
        });

        appointOrderRadio.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {

                if (isChecked) {
                    orderFilter = 2;
                    AsyncExecutor.execute(new OrderListTask((MainRushOrderActivity) hostContext, 2));
                }
            }
        });
    }

    /**
     * Expects a non-null list; an empty one shows the empty view. The refresh spinner is stopped
     * whether or not a swipe started it.
     */
    private void showOrders(List<RushOrderItemBean> orders) {
        if (orders.size() > 0) {
            emptyView.setVisibility(View.GONE);
        } else {
            emptyView.setVisibility(View.VISIBLE);
        }
        orderAdapter.setOrders(orders);
        refreshLayout.setRefreshing(false);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads with the last chosen filter, so returning from another screen keeps the selected
        // tab's list; this is also the first list load after onCreate.
        AsyncExecutor.execute(new OrderListTask((MainRushOrderActivity) hostContext, orderFilter));
        AsyncExecutor.execute(new StatsTask(this));

    }

    private void setupRefresh() {
        bindRefreshListener();
    }

    private void bindRefreshListener() {
        // A pull-to-refresh reloads the current filter; showOrders, or the task's error handler,
        // stops the spinner.
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                AsyncExecutor.execute(new OrderListTask((MainRushOrderActivity) hostContext, orderFilter));
            }
        });
    }

    @Override
    protected String getPageTitle() {
        return "抢单";
    }

    @Override
    public void onClick(View v) {
        // Radio button clicks also reach this listener but match no case; their loads come from
        // the checked-change listeners.
        switch (v.getId()) {
            case R.id.ll_refresh:
                AsyncExecutor.execute(new OrderListTask((MainRushOrderActivity) hostContext, orderFilter));
                break;
            case R.id.tv_to_be_treated:
                // showStats builds this label from the pending count, so the text matches here
                // exactly when that count is 0. Example: a count of 3 gives "待处理(3)" and opens
                // TobeTreatedActivity, while a count of 0 only shows a toast.
                if (toBeTreatedView.getText().equals("待处理(0)")) {
                    DialogUtils.postToast(this, "暂无待处理订单");
                } else {
                    startActivity(new Intent(this, TobeTreatedActivity.class));
                }
                break;

        }
    }

    /**
     * Looks up the count and income views on every call and fills them, with the pending count,
     * from the broker statistics.
     */
    private void showStats(StatBean statBean) {
        orderCountView = (TextView) findViewById(R.id.tv_order_num);
        incomeView = (TextView) findViewById(R.id.tv_receipt_num);
        orderCountView.setText(String.valueOf(statBean.getTotalOrderNum()));
        incomeView.setText(statBean.getTotalIncome());
        toBeTreatedView.setText("待处理(" + statBean.getPendingOrderNum() + ")");

        // Only the two known status strings change the checkbox, and an empty or other status
        // leaves it alone. setChecked fires the listener set in onCreate whenever the state
        // actually changes, so syncing here also starts or stops the service and posts the status
        // again.
        if (!TextUtils.isEmpty(statBean.getBrokerEntity().getGrabOrderStatus()) && statBean.getBrokerEntity().getGrabOrderStatus().equals("休息")) {
            startRushBox.setChecked(false);
        } else if (!TextUtils.isEmpty(statBean.getBrokerEntity().getGrabOrderStatus()) && statBean.getBrokerEntity().getGrabOrderStatus().equals("正在听单")) {
            startRushBox.setChecked(true);
            // Text and title are set here as well, because the listener does not run when the box
            // was already checked.
            startRushBox.setText("停止听单");
            setTitle("听单中...");
        }

    }


    /**
     * Loads the order list for one filter value captured at construction, so a later change to
     * orderFilter does not affect a task already posted.
     */
    private static final class OrderListTask extends WeakTask {

        private int filter;

        public OrderListTask(MainRushOrderActivity activity, int filter) {
            super(activity);
            this.filter = filter;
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
            RushApi api = new RushApi();
            return api.listGrabOrders(filter);
        }

        @Override
        public void onSuccess(Object data) {
            // The data is cast to the list type that loadOrders returns.
            applyOrders((List<RushOrderItemBean>) data);
        }

        public void applyOrders(List<RushOrderItemBean> orders) {
            MainRushOrderActivity activity = (MainRushOrderActivity) getTarget();
            activity.showOrders(orders);
        }

        @Override
        public void onFinish() {
            super.onFinish();
        }

        @Override
        public void onError(Exception e) {
            // The spinner is stopped so a failed pull-to-refresh does not keep spinning; the toast
            // text is fixed and leaves out the exception message.
            super.onError(e);

            ((MainRushOrderActivity) getTarget()).refreshLayout.setRefreshing(false);
            ToastHelper.showToast((Context) getTarget(), "获取诊断单列表失败:网络连接失败");
        }


    }

    /**
     * Fetches broker statistics and passes them to showStats; on failure the toast includes the
     * exception message.
     */
    private static final class StatsTask extends WeakTask {
        public StatsTask(MainRushOrderActivity activity) {
            super(activity);
        }


        @Override
        public Object call() throws InternalException {
            return loadStats();
        }

        public StatBean loadStats() throws InternalException {

            RushApi api = new RushApi();
            return api.getBrokerStat();
        }

        @Override
        public void onSuccess(Object data) {

            applyStats((StatBean) data);
        }

        public void applyStats(StatBean statBean) {

            MainRushOrderActivity activity = (MainRushOrderActivity) getTarget();
            activity.showStats(statBean);
        }

        @Override
        public void onError(Exception e) {
            super.onError(e);
            ToastHelper.showToast((Context) getTarget(), "统计数据失败:(" + e.getMessage() + ")");
        }
    }

    /**
     * Sends the listening status text that the checkbox listener chose to the server.
     */
    private static final class ToggleTask extends WeakTask {

        private String statusText;
        public ToggleTask(MainRushOrderActivity activity, String  statusText)
        {
            super(activity);
            this.statusText=statusText;
        }

        @Override
        public Object call() throws ApiException, HttpException, InternalException {
            return requestToggle();
        }

        public Boolean requestToggle() throws ApiException, HttpException, InternalException {
            RushApi api = new RushApi();
            return api.listenOrderStatus(statusText);
        }

        @Override
        public void onSuccess(Object data) {
            onToggled((Boolean) data);
        }

        /**
         * The returned flag is not read; the toast and title follow the checkbox's state when the
         * reply arrives.
         */
        public void onToggled(Boolean isListening) {
            if (((MainRushOrderActivity) getTarget()).startRushBox.isChecked()) {
                DialogUtils.postToast((Context) getTarget(), "正在听单");
                ((MainRushOrderActivity) getTarget()).setTitle("听单中...");

            } else {
                DialogUtils.postToast((Context) getTarget(), "已结束听单");
                ((MainRushOrderActivity) getTarget()).setTitle("抢单");

            }
        }

        @Override
        public void onError(Exception e) {
            super.onError(e);
            // The title goes back to what it was before the toggle: a checked box means starting
            // failed, so the idle title returns. The checkbox, the static flag and the service
            // stay as the listener left them.
            if (((MainRushOrderActivity) getTarget()).startRushBox.isChecked()) {
                DialogUtils.postToast((Context) getTarget(), "开始听单失败:" + e.getMessage());
                ((MainRushOrderActivity) getTarget()).setTitle("抢单");
            } else {
                DialogUtils.postToast((Context) getTarget(), "停止听单失败:" + e.getMessage());
                ((MainRushOrderActivity) getTarget()).setTitle("听单中...");

            }

        }
    }


}
