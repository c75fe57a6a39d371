/*
 * Builds and fills one order row through a chain of setters, each of which looks up a child view,
 * sets its text, background, visibility or click listener, and returns the same holder. Each
 * holder is bound to one root view. getView stores the holder in that view's tag, and from reads
 * the tag back, so a recycled view reuses its holder and its cached child lookups. With no view
 * given, from inflates a fresh row using the application context.
 */
package cn.solnetro.branch.rush;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.callalin.android.core.config.AppConfig;
import cn.solnetro.branch.R;

public class OrderItemHolder {
    /**
     * Child views keyed by resource id. findView fills this lazily, so each id is searched in the
     * view tree once per holder.
     */
    private SparseArray<View> viewCache = new SparseArray<>();
    private final View rootView;
    /**
     * Set on the first setOrderStatus call, before any orange background is applied. This means
     * statusBackground holds the layout's own background and not one left by an earlier order.
     */
    private boolean statusBackgroundSaved;
    private Drawable statusBackground;

    /**
     * 实例化具体的子订单Item Holder
     *
     * @param rootView 具体的子订单Item View
     */
    private OrderItemHolder(View rootView) {
        this.rootView = rootView;
    }

    @SuppressWarnings("unused")
    private OrderItemHolder() {
        // Inflated with no parent, so the root's layout params are not applied until the row is
        // added to a container.
        this(View.inflate(AppConfig.getApplication(), R.layout.view_test_order_item, null));
    }

    @SuppressWarnings("unused")
    private OrderItemHolder self() {
        return this;
    }

    //设置标题
    public OrderItemHolder setTitle(String title) {
        TextView appccount_tv = findView(R.id.tv_kli);
        appccount_tv.setText(title);
        return self();
    }

    /**
     * 设置订单的状态
     */
    public OrderItemHolder setOrderStatus(String orderStatus) {
        TextView desc_tv = findView(R.id.tv_order_status);
        Resources resources = AppConfig.getApplication().getResources();
        Drawable orinageDrawable = resources.getDrawable(R.drawable.dh__shape_orinage);
        if (!statusBackgroundSaved) {
            statusBackground = desc_tv.getBackground();
            statusBackgroundSaved = true;
        }

        // orderStatus must not be null. The orange background is only applied for "预约"; other
        // values get the view's original background back.
        if (orderStatus.equals("预约")) {
            desc_tv.setBackground(orinageDrawable);
        } else {
            desc_tv.setBackground(statusBackground);
        }

        desc_tv.setText(orderStatus);
        return self();
    }

    /**
     * 设置抢单是什么类型的订单
     */
    public OrderItemHolder setRushOrderType(Activity activity, String type) {
        TextView rst_tv = findView(R.id.tv_rush_order_type);
        Resources resources = activity.getBaseContext().getResources();
        Drawable orinageDrawable = resources.getDrawable(R.drawable.dh__shape_orinage);
        // Reused rows come back with the previous order's background, so both types set one.
        if (type.equals("预约单")) {
            rst_tv.setBackground(orinageDrawable);
        } else {
            rst_tv.setBackground(resources.getDrawable(R.drawable.dh__shape_green));
        }
        rst_tv.setText(type);

        return self();
    }

    /**
     * 设置预约时间，为空时隐藏
     */
    public OrderItemHolder setAppointTime(String time) {
        TextView appoint_time_tv = findView(R.id.tv_appoint_time);
        // TextUtils.isEmpty treats null and "" alike, so either one hides the time. A non-empty
        // value makes the view visible again, which matters when a reused view was hidden for an
        // earlier order. For example, "10:00" shows as "预约时间:10:00".
        if (TextUtils.isEmpty(time)) {
            findView(R.id.tv_appoint_time).setVisibility(View.GONE);
        } else {
            appoint_time_tv.setVisibility(View.VISIBLE);
            appoint_time_tv.setText("预约时间:" + time);
        }
        return self();
    }


    /**
     * 设置服务地址
     */
    public OrderItemHolder setServiceAddress(String address) {
        TextView appoint_time_tv = findView(R.id.tv_service_address);
        appoint_time_tv.setText(address);
        return self();
    }

    /**
     * 设置服务车辆
     */
    public OrderItemHolder setCarNum(String carNum) {
        TextView appoint_time_tv = findView(R.id.tv_car_num);
        appoint_time_tv.setText(carNum);
        return self();
    }

    /**
     * 车牌号
     */
    public OrderItemHolder setPlate(String plate) {
        TextView appoint_time_tv = findView(R.id.tv_plate);
        appoint_time_tv.setText(plate);
        return self();
    }

    /**
     * 设置车辆型号
     */
    public OrderItemHolder setCarType(String carType) {
        TextView appoint_time_tv = findView(R.id.tv_car_type);
        appoint_time_tv.setText(carType);
        return self();
    }

    /**
     * 设置item点击事件
     */
    public OrderItemHolder setOnItemClickListener(View.OnClickListener listener) {
        LinearLayout linearLayout = findView(R.id.ll_item);
        linearLayout.setOnClickListener(listener);
        return self();
    }

    //获取视图
    public View getView() {
        // Tagging the root lets a later from(rootView) return this same holder. A holder whose
        // getView was never called is not found that way.
        rootView.setTag(this);
        return rootView;
    }


    /**
     * 得到定制化订单Item布局生成ViewHolder
     *
     * @param rootView 定制化订单Item布局
     * @return ViewHolder
     */
    public static OrderItemHolder from(View rootView) {
        if (rootView == null) {
            return new OrderItemHolder().self();
        }

        // 有则重用
        Object tag = rootView.getTag();
        // A tag of another type produces a new holder here. That holder's getView call then
        // replaces the old tag.
        if (tag == null || !(tag instanceof OrderItemHolder)) {// 重用的rootView有可能非同类
            return new OrderItemHolder(rootView).self();
        }

        OrderItemHolder holder = (OrderItemHolder) tag;
        return holder.self();
    }

    @SuppressWarnings("unchecked")
    private <T extends View> T findView(int viewId) {
        // A null result from findViewById is stored too, but get returns null for it, so that id
        // is searched again on every call. The unchecked cast means a view of the wrong type fails
        // with ClassCastException where the caller assigns it.
        View targetView = viewCache.get(viewId);
        if (null == targetView) {
            targetView = rootView.findViewById(viewId);
            viewCache.put(viewId, targetView);
        }
        return (T) targetView;
    }


}
