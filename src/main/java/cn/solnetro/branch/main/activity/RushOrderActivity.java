/*
 * Shows a popup with one order's details and lets the user grab the order. onCreate reads the
 * order id from the launch intent. FetchOrderTask loads the order in the background and hands it
 * to showOrderDetail, which fills the views and wires the close and grab buttons. GrabOrderTask
 * claims the order by id; on a TRUE result the popup closes and route planning opens with the
 * order's detection id. Any touch that reaches the activity itself closes the popup.
 */
package cn.solnetro.branch.main.activity;

import cn.callalin.android.core.api.async.AsyncExecutor;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.callalin.android.core.api.async.WeakTask;
import cn.callalin.android.core.api.exception.ApiException;
import cn.callalin.android.core.api.exception.HttpException;
import cn.callalin.android.core.api.exception.InternalException;
import cn.callalin.android.core.utils.DateUtils;
import cn.solnetro.branch.R;
import cn.solnetro.branch.common.EventTracker;
import cn.solnetro.branch.rush.RushApi;
import cn.solnetro.branch.rush.activity.RoutePlanActivity;
import cn.solnetro.branch.rush.bean.RushOrderBean;
import cn.solnetro.branch.util.JsonUtil;
import cn.solnetro.branch.util.LoadingDialogHelper;

import com.umeng.analytics.MobclickAgent;

public class RushOrderActivity extends cn.callalin.android.ui.framework.activity.BaseFragmentActivity {
    /**
     * Alias of this, used when the grab task is created inside the anonymous click listener.
     */
    private RushOrderActivity selfActivity;
    private String orderId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rush_order);
        // Read from the same "id" extra that start() writes; it is used both to fetch the details
        // and to grab the order.
        orderId = getIntent().getStringExtra("id");
        selfActivity = this;
        loadOrder(orderId);
    }

    private void showOrderDetail(final RushOrderBean order) {
        TextView distanceTv = (TextView) findViewById(R.id.tv_distance);
        TextView serviceTypeTv = (TextView) findViewById(R.id.tv_service_type);
        TextView serviceAddressTv = (TextView) findViewById(R.id.tv_service_address);
        TextView carNum = (TextView) findViewById(R.id.tv_car_num);
        TextView carNumTv = (TextView) findViewById(R.id.tv_car_plate);
        TextView carTypeTv = (TextView) findViewById(R.id.tv_car_type);
        TextView makeAppointmentTimeTv = (TextView) findViewById(R.id.tv_appoint_time);
        TextView grapeOrderType = (TextView) findViewById(R.id.tv_rush_order_type);
        RelativeLayout rl_distance = (RelativeLayout)findViewById(R.id.rl_distance);
        TextView btnRush = (TextView) findViewById(R.id.tv_rush);
        ImageView iv_close = (ImageView) findViewById(R.id.iv_close);
        FrameLayout fl_appoint_time = (FrameLayout)findViewById(R.id.fl_appoint_time);
        Log.e("RushOrder","rushOrderBean:"+ JsonUtil.toJson(order));
        Drawable drawable;
        drawable = getBaseContext().getResources().getDrawable(R.drawable.bg_distance_y);
        // Appointment orders get the alternate distance background, an amber type label and a
        // visible appointment-time row. Other orders keep the layout's defaults.
        if (order.getDetectionOrderType().equals("预约单")) {
            rl_distance.setBackground(drawable);
            grapeOrderType.setTextColor(0xfff5bb5c);
            fl_appoint_time.setVisibility(View.VISIBLE);
            // appointTime is unboxed to a long and shown as year-month-day only.
            makeAppointmentTimeTv.setText(DateUtils.formatYearMonthDay(order.getAppointTime().longValue()));
            grapeOrderType.setText("预约");
        }
        distanceTv.setText("距您" + order.getDistance());
        serviceTypeTv.setText(order.getServiceType());
        serviceAddressTv.setText(order.getAddress());
        carNum.setText(order.getCarNum()+"辆");
        carNumTv.setText(order.getCarNo());
        carTypeTv.setText(order.getCarInfo());
        iv_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        btnRush.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                EventTracker.trackEvent(RushOrderActivity.this,"ClickReceipt","点击抢单",1);
                // 抢单
                AsyncExecutor.execute(new GrabOrderTask(selfActivity, order, orderId));
            }
        });
    }

    @Override
    public String getStatName() {
        return "抢单";
    }

    /**
     * 调转进抢单页面
     *
     * @param id 订单id
     */
    public static void start(String id) {
        Intent intent = new Intent(cn.callalin.android.core.config.AppConfig.getApplication(), RushOrderActivity.class);
        intent.putExtra("id", id);
        // The application context has no task of its own, so Android requires
        // FLAG_ACTIVITY_NEW_TASK; this lets code without an activity open the popup.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        cn.callalin.android.core.config.AppConfig.getApplication().startActivity(intent);

    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Any touch event left unconsumed by child views finishes the activity, so tapping outside
        // the content closes the popup.
        finish();
        return super.onTouchEvent(event);
    }

    /**
     * Claims the order on a worker thread. The loading dialog shown in onStart is dismissed in
     * onFinish, so success and error paths both clear it.
     */
    private static final class GrabOrderTask extends WeakTask {
        private RushOrderBean rushOrderBean;
        private String id;

        @Override
        public Object call() throws ApiException, HttpException, InternalException {
            return grabOrder();
        }

        public GrabOrderTask(RushOrderActivity activity, RushOrderBean rushOrderBean, String id) {
            super(activity);
            this.rushOrderBean = rushOrderBean;
            this.id = id;
        }

        @Override
        public void onStart() {
            super.onStart();
            LoadingDialogHelper.showWaiting((Activity) getTarget());
        }

        public Boolean grabOrder() throws ApiException, HttpException, InternalException {
            return new RushApi().grabOrder(id);
        }

        public void onGrabSuccess(Boolean result) {
            // Only a confirmed grab leads on to route planning; otherwise the popup stays open.
            if (result == null || !result) {
                cn.callalin.android.core.ui.DialogUtils.postToast((Context) getTarget(), "抢单失败");
                return;
            }
            ((RushOrderActivity) getTarget()).finish();
            RoutePlanActivity.startRoutePlan((Activity) getTarget(), "" + rushOrderBean.getDetectionOrderId());
        }

        @Override
        public void onSuccess(Object o) {
            Boolean result = (Boolean) o;
            onGrabSuccess(result);
        }

        @Override
        public void onError(Exception e) {
            super.onError(e);
            cn.callalin.android.core.ui.DialogUtils.postToast((Context) getTarget(), "抢单失败:" + e.getMessage());
        }

        @Override
        public void onFinish() {
            super.onFinish();
            LoadingDialogHelper.dismissDialog((Activity) getTarget());
        }
    }

    /**
     * Loads the order detail by id with no loading dialog. On success the bean is passed to
     * showOrderDetail; on failure a toast with the exception message appears and the views stay
     * unfilled.
     */
    private static final class FetchOrderTask extends WeakTask {
        private String id;

        @Override
        public Object call() throws InternalException {
            return fetchOrder();
        }

        public FetchOrderTask(RushOrderActivity activity, String id) {
            super(activity);
            this.id = id;
        }

        public RushOrderBean fetchOrder() throws InternalException {
            return new RushApi().getGrabView(id);
        }

        public void showOrder(RushOrderBean order) {
            ((RushOrderActivity) getTarget()).showOrderDetail(order);
        }

        @Override
        public void onSuccess(Object o) {
            RushOrderBean rushOrderBean = (RushOrderBean) o;
            showOrder(rushOrderBean);
        }

        @Override
        public void onError(Exception e) {
            super.onError(e);
            cn.callalin.android.core.ui.DialogUtils.postToast((Context) getTarget(), "获取订单信息失败" + e.getMessage());
        }
    }

    private void loadOrder(String id) {
        AsyncExecutor.execute(new FetchOrderTask(this, id));

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Analytics session hooks are paired across onResume and onPause.
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
}
