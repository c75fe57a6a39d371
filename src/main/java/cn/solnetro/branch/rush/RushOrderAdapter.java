package cn.solnetro.branch.rush;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.callalin.android.core.api.async.WeakTask;
import cn.callalin.android.core.api.async.AsyncExecutor;
import cn.callalin.android.core.ui.DialogUtils;
import cn.callalin.android.core.config.AppConfig;
import cn.callalin.android.core.api.exception.ApiException;
import cn.callalin.android.core.api.exception.HttpException;
import cn.callalin.android.core.api.exception.InternalException;
import cn.callalin.android.core.utils.DateUtils;
import cn.callalin.android.image.view.CallalinCircleImageView;
import cn.solnetro.branch.R;
import cn.solnetro.branch.common.ClickTracker;
import cn.solnetro.branch.dialog.DialogHelper;
import cn.solnetro.branch.rush.activity.RoutePlanActivity;
import cn.solnetro.branch.rush.activity.TestOrderDetail;
import cn.solnetro.branch.rush.bean.RushOrderItemBean;

import java.lang.ref.WeakReference;
import java.util.List;

/**
 * Lists order items. Mode 1 shows the grab button and opens route planning. Any other mode hides
 * the button and opens a screen chosen by order status.
 */
public class RushOrderAdapter extends RecyclerView.Adapter {

    private List<RushOrderItemBean> orders;
    /**
     * Weak, so the adapter does not keep the activity alive. Handlers fetch it only when clicked.
     */
    private WeakReference<Activity> activityRef;
    private int mode;
    private boolean isShow = false;

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateViewHolder(parent, viewType);
    }

    public RushOrderAdapter(List<RushOrderItemBean> orders, Activity activity, int mode) {
        this.orders = orders;
        this.activityRef = new WeakReference<>(activity);
        this.mode = mode;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindViewHolder((ViewHolder) holder, position);
    }

    /**
     * Refills the list passed to the constructor, so the caller's list changes too. beans must not
     * be that same list: clear() would empty it before addAll runs.
     */
    public void setOrders(List<RushOrderItemBean> beans) {
        this.orders.clear();
        this.orders.addAll(beans);
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return orders.size();
    }

    public ViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(AppConfig.getApplication());
        final View view = inflater.inflate(R.layout.viee_test_order_item, parent, false);
        return new ViewHolder(view);
    }

    public void bindViewHolder(final ViewHolder holder, int position) {
        final RushOrderItemBean bean = orders.get(position);
        holder.distanceText.setText("距您" + bean.getDistance());
        // Any order type other than 预约单 gets the rush_now icon.
        if (bean.getOrderType().equals("预约单")) {
            holder.orderTypeIcon.setImageResource(R.mipmap.rush_appoint);
        } else {
            holder.orderTypeIcon.setImageResource(R.mipmap.rush_now);
        }

        holder.carInfoLayout.setVisibility(View.VISIBLE);
        holder.divider.setVisibility(View.VISIBLE);
        holder.expandIcon.setImageResource(R.mipmap.car_info_hide);
        holder.expandIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            // Each row toggles its own car info: shown rows hide it, hidden rows show it.
            isShow = holder.carInfoLayout.getVisibility() == View.VISIBLE;
                if (!isShow) {
                    holder.carInfoLayout.setVisibility(View.VISIBLE);
                    holder.divider.setVisibility(View.VISIBLE);
                    holder.expandIcon.setImageResource(R.mipmap.car_info_hide);
                } else {
                    holder.carInfoLayout.setVisibility(View.GONE);
                    holder.divider.setVisibility(View.GONE);
                    holder.expandIcon.setImageResource(R.mipmap.car_info_show);
                }
            }
        });

        holder.orderTypeText.setText(bean.getOrderType());
        holder.statusText.setText(bean.getStatusDesc());
        // A null appointment time shows 现在 instead of a formatted time.
        if (bean.getAppointTime() == null) {
            holder.appointTimeText.setText("现在");
        } else {
            holder.appointTimeText.setText(DateUtils.formatFullDateTime(bean.getAppointTime().longValue()));
        }
        holder.addressText.setText(bean.getAddress());
        holder.carNumText.setText(bean.getCarNum() + "辆");
        holder.carTypeText.setText(bean.getCarInfo());
        holder.plateText.setText(bean.getCarNo());
        holder.photo.loadFromUrl(bean.getUserAvatar(), R.mipmap.dh__ic_dingdan_zhanweitu);
        // Mode 1 is the grab list: tapping an item opens route planning with tag 1.
        if (mode == 1) {
            holder.rushOrderText.setVisibility(View.VISIBLE);
            holder.itemLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    RoutePlanActivity.startRoutePlanWithTag(activityRef.get(), String.valueOf(bean.getId()), 1);
                }
            });
        } else {
            holder.rushOrderText.setVisibility(View.GONE);
            // Replaces the distance text set at the top of this method with the user name.
            holder.distanceText.setText(bean.getUserName());
            holder.itemLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Status 10 opens route planning, and 20 opens the detail screen with 1.
                    // Status 30 opens the detail screen for a result under request code 33, which
                    // the activity's onActivityResult must handle. Any other status is passed
                    // unchanged to the detail screen.
                    if (bean.getStatus() == 10) {
                        RoutePlanActivity.startRoutePlan(activityRef.get(), String.valueOf(bean.getId()));
                    } else if (bean.getStatus() == 20) {
                        TestOrderDetail.start(activityRef.get(), 1, String.valueOf(bean.getId()));
                    } else if (bean.getStatus() == 30) {
                        Intent intent = new Intent(activityRef.get(), TestOrderDetail.class);
                        intent.putExtra("id", String.valueOf(bean.getId()));
                        activityRef.get().startActivityForResult(intent, 33);
                    } else {
                        TestOrderDetail.start(activityRef.get(), bean.getStatus(), String.valueOf(bean.getId()));
                    }
                }
            });
        }
        // Set in every mode, but the button is only visible in mode 1.
        holder.rushOrderText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogHelper.showConfirmDialog(activityRef.get(), "确认抢单？",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                ClickTracker.trackEvent(activityRef.get(), "ClickReceipt", "点击抢单", 1);
                                // The grab request is sent only after the user confirms the
                                // dialog.
                                AsyncExecutor.execute(new GrabOrderTask(activityRef.get(), String.valueOf(bean.getId())));
                            }
                        });
            }
        });
    }

    /**
     * Static, so a running task holds no implicit reference to the adapter.
     */
    private static final class GrabOrderTask extends WeakTask {
        private String orderId;

        public GrabOrderTask(Activity target, String orderId) {
            super(target);
            this.orderId = orderId;
        }

        @Override
        public void onStart() {
            super.onStart();
            // The loading dialog shown here is dismissed in d().
            DialogHelper.showLoading((Activity) getTarget());
        }

        public Boolean grab() throws ApiException, HttpException, InternalException {
            return new RushApi().grabOrder(orderId);
        }

        @Override
        public void onSuccess(Object o) {
            onGrabSuccess((Boolean) o);
        }

        /**
         * Opens route planning whatever Boolean the server returned.
         */
        public void onGrabSuccess(Boolean aBoolean) {
            RoutePlanActivity.startRoutePlan((Activity) getTarget(), orderId);
        }

        @Override
        public void onError(Exception e) {
            super.onError(e);
            DialogUtils.postToast((Context) getTarget(), "抢单失败:" + e.getMessage());
        }

        @Override
        public void onFinish() {
            super.onFinish();
            DialogHelper.dismissLoading((Activity) getTarget());
        }

        @Override
        public Object call() throws ApiException, HttpException, InternalException {
            return grab();
        }
    }

    /**
     * Caches the row's views. divider is cast to TextView, so the layout's line view must be one.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        private TextView distanceText, orderTypeText, statusText, appointTimeText,
                addressText, carNumText, plateText, carTypeText, rushOrderText, divider;
        private LinearLayout itemLayout, carInfoLayout;
        private CallalinCircleImageView photo;
        private ImageView orderTypeIcon, expandIcon;

        public ViewHolder(View itemView) {
            super(itemView);
            distanceText = (TextView) itemView.findViewById(R.id.tv_kli);
            orderTypeText = (TextView) itemView.findViewById(R.id.tv_rush_order_type);
            statusText = (TextView) itemView.findViewById(R.id.tv_order_status);
            appointTimeText = (TextView) itemView.findViewById(R.id.tv_appoint_time);
            addressText = (TextView) itemView.findViewById(R.id.tv_service_address);
            carNumText = (TextView) itemView.findViewById(R.id.tv_car_num);
            plateText = (TextView) itemView.findViewById(R.id.tv_plate);
            carTypeText = (TextView) itemView.findViewById(R.id.tv_car_type);
            rushOrderText = (TextView) itemView.findViewById(R.id.tv_rush_order);
            itemLayout = (LinearLayout) itemView.findViewById(R.id.ll_item);
            photo = (CallalinCircleImageView) itemView.findViewById(R.id.im_photo);
            carInfoLayout = (LinearLayout) itemView.findViewById(R.id.ll_car_info);
            divider = (TextView) itemView.findViewById(R.id.line);
            orderTypeIcon = (ImageView) itemView.findViewById(R.id.im_rush_order_type);
            expandIcon = (ImageView) itemView.findViewById(R.id.is_show);
        }
    }
}
