/*
 * Shows the shipment status of each item in one order and lets the user confirm receipt. onCreate
 * inflates the content into the base title activity's container and runs LogisticsLoadTask for the
 * "orderId" extra. That task shows a waiting dialog, fetches the rows through OrderApi off the UI
 * thread, then binds them through LogisticsAdapter. Each row can call the vendor after a confirm
 * dialog. Rows marked as shipped get a collect button that runs ConfirmReceiptTask, which hides
 * the button when the server accepts.
 */
package cn.solnetro.branch.goodssell.activity;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import cn.callalin.android.core.api.async.WeakTask;
import cn.callalin.android.core.api.exception.InternalException;
import cn.callalin.android.core.config.AppConfig;
import cn.solnetro.base.common.helper.DialogHelper;
import cn.solnetro.branch.R;
import cn.solnetro.branch.goodssell.bean.MainOrderLogisticsVo;
import cn.solnetro.branch.order.api.OrderApi;

import com.umeng.analytics.MobclickAgent;

import java.lang.ref.WeakReference;
import java.util.List;

public class CollectGoodsActivity extends cn.callalin.android.ui.framework.activity.BaseTitleActivity {


    private RecyclerView logisticsList;
    private Activity activity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Content is added to the framework's fragment container instead of going through
        // setContentView, so the base class keeps its title bar.
        FrameLayout contentContainer = (FrameLayout) findViewById(R.id.ui_framework__fragment_container);
        View view = ViewGroup.inflate(this, R.layout.activity_collect_goods, null);
        contentContainer.addView(view);
        getTitleShadow().setVisibility(View.GONE);
        activity = this;
        logisticsList = (RecyclerView) findViewById(R.id.rv_content);
        // A missing extra gives orderId 0, which is still sent to the API.
        cn.callalin.android.core.api.async.AsyncExecutor.execute(new LogisticsLoadTask(this, getIntent().getLongExtra("orderId", 0)));

    }

    /**
     * The layout manager and adapter are attached only once the data has arrived, so the list
     * stays empty until then.
     */
    private void showLogistics(List<MainOrderLogisticsVo> mainOrderLogisticsVoList) {
        logisticsList.setLayoutManager(new LinearLayoutManager(this));
        logisticsList.setAdapter(new LogisticsAdapter(mainOrderLogisticsVoList, this));
    }

    @Override
    protected String getPageTitle() {
        return "发货状态";
    }

    /**
     * The intent is built from the application context but started from the given activity.
     */
    public static void start(Activity activity, long orderId) {

        Intent intent = new Intent(AppConfig.getApplication(), CollectGoodsActivity.class);
        intent.putExtra("orderId", orderId);

        activity.startActivity(intent);
    }

    /**
     * Binds one logistics row per item. The activity is held through a WeakReference so rows don't
     * keep it alive.
     */
    public class LogisticsAdapter extends RecyclerView.Adapter<LogisticsAdapter.LogisticsViewHolder> {

        private List<MainOrderLogisticsVo> logisticsList;
        private WeakReference<Activity> activityRef;

        public LogisticsAdapter(List<MainOrderLogisticsVo> logisticsList, Activity activity) {
            activityRef = new WeakReference<>(activity);
            this.logisticsList = logisticsList;
        }

        @Override
        public LogisticsViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Inflates against the parent with attachToRoot false, as RecyclerView requires.
            View view = LayoutInflater.from(AppConfig.getApplication()).inflate(R.layout.item_collect_goods, parent, false);
            return new LogisticsViewHolder(view);
        }

        @Override
        public void onBindViewHolder(LogisticsViewHolder holder, int position) {

            final MainOrderLogisticsVo logistics = logisticsList.get(position);
            holder.goodsNameView.setText(logistics.getServiceName());
            holder.factoryView.setText(logistics.getVendorName());
            holder.orderIdView.setText(logistics.getCode());
            holder.statusView.setText(logistics.getStatus());
            holder.phoneView.setText(logistics.getVendorPhone());
            holder.phoneView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // On confirm, an ACTION_CALL intent with a "tel:" URI for the vendor phone is
                    // started from the enclosing activity.
                    DialogHelper.showConfirm(activityRef.get(),  "将拨打电话：" + logistics.getVendorPhone(), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Intent intent = new Intent();
                            intent.setAction("android.intent.action.CALL");
                            intent.setData(Uri.parse("tel:" + logistics.getVendorPhone()));
                            startActivity(intent);
                        }
                    });

                }
            });
            // Both branches set visibility because holders are recycled; the button shows only
            // when the status equals this exact string.
            if (!"已发货".equals(logistics.getStatus())) {
                holder.collectView.setVisibility(View.GONE);
            } else {
                holder.collectView.setVisibility(View.VISIBLE);
            }
            // Empty express company or number hides its whole row, and both branches are needed
            // for the same recycling reason.
            if (TextUtils.isEmpty(logistics.getExpressCompany())) {
                holder.expressCompanyLayout.setVisibility(View.GONE);
            } else {
                holder.expressCompanyLayout.setVisibility(View.VISIBLE);
                holder.expressCompanyView.setText(logistics.getExpressCompany());
            }
            if (TextUtils.isEmpty(logistics.getExpressNo())) {
                holder.expressNoLayout.setVisibility(View.GONE);
            } else {
                holder.expressNoLayout.setVisibility(View.VISIBLE);
                holder.expressNoView.setText(logistics.getExpressNo());
            }

            holder.collectView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The clicked view becomes the task's target so that it can be hidden once
                    // receipt is confirmed.
                    cn.callalin.android.core.api.async.AsyncExecutor.execute(new ConfirmReceiptTask(v, logistics.getOrderId(),activityRef.get()));
                }
            });
        }

        @Override
        public int getItemCount() {
            return logisticsList.size();
        }

        public class LogisticsViewHolder extends RecyclerView.ViewHolder {

            private TextView goodsNameView, orderIdView, factoryView, statusView, collectView, expressCompanyView, expressNoView, phoneView;
            private FrameLayout expressCompanyLayout, expressNoLayout;

            public LogisticsViewHolder(View v) {
                super(v);
                goodsNameView = (TextView) v.findViewById(R.id.tv_goods_name);
                orderIdView = (TextView) v.findViewById(R.id.tv_order_id);
                factoryView = (TextView) v.findViewById(R.id.tv_service_factory);
                statusView = (TextView) v.findViewById(R.id.tv_collect_status);
                collectView = (TextView) v.findViewById(R.id.tv_collect);
                expressCompanyView = (TextView) v.findViewById(R.id.tv_express_company);
                expressNoView = (TextView) v.findViewById(R.id.tv_express_no);
                expressCompanyLayout = (FrameLayout) v.findViewById(R.id.fl_express_company);
                expressNoLayout = (FrameLayout) v.findViewById(R.id.fl_express_no);
                phoneView = (TextView) v.findViewById(R.id.tv_company_phone);
            }
        }
    }

    /**
     * Static so that it holds the activity only through WeakTask's target. The result is handed
     * back through onSuccess.
     */
    private static final class LogisticsLoadTask extends WeakTask {

        private long orderId;

        public LogisticsLoadTask(CollectGoodsActivity target, long orderId) {
            super(target);
            this.orderId = orderId;
        }

        @Override
        public void onStart() {
            super.onStart();
            // The waiting dialog shown here is dismissed in both onLogisticsLoaded and onError.
            DialogHelper.showWaiting((Activity) getTarget());
        }

        @Override
        public Object call() {
            OrderApi orderApi = new OrderApi();
            return orderApi.getMainOrderLogistics(orderId);
        }

        /**
         * Binds the list first and then closes the waiting dialog.
         */
        public void onLogisticsLoaded(List<MainOrderLogisticsVo> mainOrderLogisticVoList) {
            ((CollectGoodsActivity) getTarget()).showLogistics(mainOrderLogisticVoList);
            DialogHelper.dismissDialog((Activity) getTarget());
        }

        @Override
        public void onSuccess(Object result) {
            // The result is the list returned by getMainOrderLogistics() in call().
            onLogisticsLoaded((List<MainOrderLogisticsVo>) result);
        }

        /**
         * Closes the dialog and shows the exception message in a toast.
         */
        @Override
        public void onError(Exception e) {
            super.onError(e);
            DialogHelper.dismissDialog((Activity) getTarget());
            cn.callalin.android.core.ui.DialogUtils.postToast((Context) getTarget(), "获取发货信息失败：" + e.getMessage());
        }

    }
    /**
     * Its WeakTask target is the collect button, while the activity is kept directly for showing
     * and dismissing the dialog.
     */
    private static final class ConfirmReceiptTask extends WeakTask {

        private long orderId;
        private Activity activity;

        public ConfirmReceiptTask(View view, long orderId, Activity activity) {
            super(view);
            this.orderId = orderId;
            this.activity = activity;
        }

        @Override
        public void onStart() {
            super.onStart();
            DialogHelper.showWaiting(activity);
        }

        @Override
        public Object call() throws InternalException {
            // The result may be null or false, and onReceiptConfirmed treats both as failure.
            Boolean flag = new OrderApi().confirmReceipt(orderId);
            return flag;
        }

        public void onReceiptConfirmed(Boolean flag) {
            DialogHelper.dismissDialog(activity);
            // On failure the collect button stays visible so the user can retry.
            if (flag == null || !flag) {
                cn.callalin.android.core.ui.DialogUtils.showToast("确认收货失败");
                return;
            }
            ((View) getTarget()).setVisibility(View.GONE);
            cn.callalin.android.core.ui.DialogUtils.showToast("您已确认收货");

        }
        @Override
        public void onSuccess(Object result) {

            onReceiptConfirmed((Boolean) result);
        }

        @Override
        public void onError(Exception e) {

            super.onError(e);

            cn.callalin.android.core.ui.DialogUtils.showToast("确认收货失败:" + e.getMessage());
            DialogHelper.dismissDialog(activity);

        }
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Umeng session tracking, with onResume here paired with onPause below.
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }}
