/*
 * Shows rush orders in a RecyclerView. Each row is inflated from one item layout, its holder
 * caches the child views once, and binding copies one bean's fields into them as formatted text.
 * Tapping a row opens a screen chosen by the order's status code. The activity is held only
 * through a weak reference, so the adapter does not keep it from being collected. The list is kept
 * by reference, and getItemCount reads its current size.
 */
package cn.solnetro.branch.rush;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.callalin.android.core.config.AppConfig;
import cn.callalin.android.core.utils.DateUtils;
import cn.callalin.android.image.view.CallalinCircleImageView;
import cn.solnetro.branch.R;
import cn.solnetro.branch.rush.activity.RoutePlanActivity;
import cn.solnetro.branch.rush.activity.TestOrderDetail;
import cn.solnetro.branch.rush.bean.RushOrderItemBean;

import java.lang.ref.WeakReference;
import java.util.List;

public class RushOrderAdapter2 extends RecyclerView.Adapter {

    private boolean loaded = false;
    private List<RushOrderItemBean> items;
    private WeakReference<Activity> activityRef;
    private int pageType;


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder uholder, int position) {
        bindHolder((RushOrderViewHolder) uholder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int position) {

        // The second argument is really the view type. createHolder ignores it, so every row uses
        // the same layout.
        return createHolder(viewGroup, position);
    }

    public RushOrderAdapter2(List<RushOrderItemBean> items, Activity activity, int pageType) {
        this.items = items;
        this.activityRef = new WeakReference<Activity>(activity);
        this.pageType = pageType;
    }

    public RushOrderViewHolder createHolder(ViewGroup parent, int viewType) {
        // Inflated against the parent to get its layout params but not attached, because
        // RecyclerView adds the view itself.
        View view = LayoutInflater.from(AppConfig.getApplication())
                .inflate(R.layout.item_to_be_tired, parent, false);

        return new RushOrderViewHolder(view);
    }


    public void bindHolder(final RushOrderViewHolder holder, int position) {
        final RushOrderItemBean item = items.get(position);


        holder.distanceText.setText("距您" + item.getDistance());


        // Only "预约单" gets orange; every other type gets green. Both branches set a background, so
        // a recycled row never keeps the previous color. getOrderType must not be null, since
        // equals is called on it.
        if (item.getOrderType().equals("预约单")) {
            holder.orderTypeView.setBackgroundResource(R.drawable.dh__shape_orinage);
        } else {
            holder.orderTypeView.setBackgroundResource(R.drawable.dh__shape_green);
        }
        holder.orderTypeView.setText(item.getOrderType());


        holder.statusView.setText(item.getStatusDesc());

        String appointTime = null;
        //预约时间 null 显示现在
        if (item.getAppointTime() == null) {
            appointTime = "现在";

            holder.appointTimeView.setText(appointTime);
        } else {
            appointTime = "预约时间: "
                    + DateUtils.formatFullDateTime(item.getAppointTime());


            holder.appointTimeView.setText(appointTime);
        }

        holder.addressView.setText("服务地址: " + item.getAddress());
        holder.carNumView.setText("服务车辆: " + item.getCarNum() + "辆");
        holder.carTypeView.setText(item.getCarInfo());
        holder.plateView.setText(item.getCarNo());

        //用户头像
        holder.photoView.loadFromUrl(item.getUserAvatar(), R.mipmap.dh__ic_dingdan_zhanweitu);
        // The rush button in this layout is hidden on every bound row.
        holder.rushOrderView.setVisibility(View.GONE);
        holder.distanceText.setText(item.getUserName());

        // A new listener is attached on each bind and replaces the previous item's listener. It
        // captures this item, so a tap acts on the order currently shown.
        holder.itemLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Status 10 opens route planning. Status 20 opens the detail screen with a fixed 1
                // instead of the status. Any status other than 10, 20 or 30 passes its own code
                // through. Every branch passes the id as a string.
                if (item.getStatus() == 10) {
                    RoutePlanActivity.startRoutePlan(activityRef.get(), String.valueOf(item.getId()));
                } else if (item.getStatus() == 20) {
                    TestOrderDetail.start(activityRef.get(), 1, String.valueOf(item.getId()));

                } else if (item.getStatus() == 30) {


                    Intent intent = new Intent(activityRef.get(), TestOrderDetail.class);
                    intent.putExtra("id", String.valueOf(item.getId()));

                    // Request code 33 routes the detail screen's result to the host activity's
                    // onActivityResult. This path puts only the "id" extra on the intent.
                    activityRef.get().startActivityForResult(intent, 33);
                } else {
                    TestOrderDetail.start(activityRef.get(), item.getStatus(), String.valueOf(item.getId()));
                }


            }
        });


    }

    @Override
    public int getItemCount() {
        // An item removed from the list without notifying the adapter can push bindHolder's
        // get(position) out of range.
        return items.size();
    }


    public class RushOrderViewHolder extends RecyclerView.ViewHolder {

        //kli
        private TextView distanceText;
        //订单类型
        private TextView orderTypeView;
        //status
        private TextView statusView;
        //时间
        private TextView appointTimeView;

        //服务地址
        private TextView addressView;

        //服务车辆
        private TextView carNumView;

        //车牌号
        private TextView plateView;

        //车辆型号
        private TextView carTypeView;

        //抢单
        private TextView rushOrderView;

        private LinearLayout itemLayout;

        private CallalinCircleImageView photoView;

        /**
         * Each child is looked up once when the holder is created; after that, bindHolder only
         * writes to these fields.
         */
        public RushOrderViewHolder(View itemView) {
            super(itemView);
            distanceText = (TextView) itemView.findViewById(R.id.tv_kli);
            orderTypeView = (TextView) itemView.findViewById(R.id.tv_rush_order_type);
            statusView = (TextView) itemView.findViewById(R.id.tv_order_status);
            appointTimeView = (TextView) itemView.findViewById(R.id.tv_appoint_time);
            addressView = (TextView) itemView.findViewById(R.id.tv_service_address);
            carNumView = (TextView) itemView.findViewById(R.id.tv_car_num);
            plateView = (TextView) itemView.findViewById(R.id.tv_plate);
            carTypeView = (TextView) itemView.findViewById(R.id.tv_car_type);
            rushOrderView = (TextView) itemView.findViewById(R.id.tv_rush_order);
            itemLayout = (LinearLayout) itemView.findViewById(R.id.ll_item);
            photoView = (CallalinCircleImageView) itemView.findViewById(R.id.mc_photo);
        }
    }


}
