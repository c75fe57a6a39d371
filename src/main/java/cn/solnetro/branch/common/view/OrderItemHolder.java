/*
 * A view holder for one order row in a list. from() gives a holder for a recycled or new row, the
 * chained setters fill it, and getView returns the root after tagging it with the holder, so the
 * next from() on that row finds and reuses it. Every from() path calls resetViews, so optional
 * labels and the operation bar start hidden, and only the setters for the current order show them
 * again. Child views are looked up by id once and kept in viewCache.
 */
package cn.solnetro.branch.common.view;

import android.text.Html;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.callalin.android.core.config.AppConfig;
import cn.callalin.android.core.utils.ResourceIdUtils;
import cn.callalin.android.image.view.CallalinImageView;
import cn.solnetro.branch.R;

public class OrderItemHolder {
    /**
     * Maps a view id to the child found under rootView, so repeated binds of a recycled row skip
     * findViewById.
     */
    private SparseArray<View> viewCache = new SparseArray<>();
    private final View rootView;

    private OrderItemHolder(View rootView) {
        this.rootView = rootView;
    }

    private OrderItemHolder() {
        // New rows are inflated against the application context with no parent.
        this(View.inflate(AppConfig.getApplication(), R.layout.view_order_item_broker, null));
    }

    /**
     * The invoice, remind and submit-code labels become INVISIBLE and keep their space in the row,
     * while cancel info, status and the operation bar become GONE.
     */
    private OrderItemHolder resetViews() {
        findView(R.id.tv_cancel_info).setVisibility(View.GONE);
        findView(R.id.tv_invoice).setVisibility(View.INVISIBLE);
        findView(R.id.tv_remind).setVisibility(View.INVISIBLE);
        findView(R.id.tv_submit_code).setVisibility(View.INVISIBLE);
        findView(R.id.ll_operation).setVisibility(View.GONE);
        findView(R.id.tv_order_status).setVisibility(View.GONE);
        return this;
    }


    public OrderItemHolder setCarLogo(String logoUrl) {
        ((CallalinImageView) findView(R.id.iv_carLogo)).loadFromUrl(logoUrl, R.mipmap.dh__ic_dingdan_zhanweitu);
        return this;
    }

    public OrderItemHolder setCarBrand(String carBrand) {
        ((TextView) findView(R.id.tv_carBrand)).setText(carBrand);
        return this;
    }

    /**
     * The status label is shown only when mark is non-empty; otherwise it stays hidden by
     * resetViews, though its text is still set.
     */
    public OrderItemHolder setOrderStatus(String orderStatus, String mark) {
        TextView tv_order_status = (TextView) findView(R.id.tv_order_status);
        if (!TextUtils.isEmpty(mark)) tv_order_status.setVisibility(View.VISIBLE);
        tv_order_status.setText(orderStatus);
        return this;
    }

    public OrderItemHolder setCarNo(String carNo) {
        ((TextView) findView(R.id.tv_carNo)).setText(carNo);
        return this;
    }

    public OrderItemHolder setStatus(String status) {
        ((TextView) findView(R.id.tv_status)).setText(status);
        return this;
    }

    /**
     * This and the following text setters render their input as HTML through Html.fromHtml.
     */
    public OrderItemHolder setCreateTime(String createTime) {
        ((TextView) findView(R.id.tv_createTime)).setText(Html.fromHtml(createTime));
        return this;
    }

    public OrderItemHolder setSource(String source) {
        ((TextView) findView(R.id.tv_source)).setText(Html.fromHtml(source));
        return this;
    }

    /**
     * Unlike the other text setters, this one also hides the label for empty or null text, because
     * resetViews does not touch it.
     */
    public OrderItemHolder setTrips(String text) {
        TextView textView = ((TextView) findView(R.id.tv_trips));
        if (TextUtils.isEmpty(text)) {
            textView.setVisibility(View.GONE);
        } else {
            textView.setVisibility(View.VISIBLE);
            textView.setText(Html.fromHtml(text));
        }
        return this;
    }

    public OrderItemHolder setDesc(String desc) {
        ((TextView) findView(R.id.tv_desc)).setText(Html.fromHtml(desc));
        return this;
    }

    public OrderItemHolder setCancelInfo(String cancelInfo) {
        TextView view = findView(R.id.tv_cancel_info);
        view.setText(Html.fromHtml(cancelInfo));
        view.setVisibility(View.VISIBLE);
        return this;
    }

    public OrderItemHolder setRemindAction(String remind, View.OnClickListener clickListener) {
        TextView view = findView(R.id.tv_remind);
        view.setVisibility(View.VISIBLE);
        view.setText(Html.fromHtml(remind));
        view.setOnClickListener(clickListener);
        return this;
    }

    public OrderItemHolder setSubmitCodeAction(String submitCode, View.OnClickListener clickListener) {
        TextView view = findView(R.id.tv_submit_code);
        view.setVisibility(View.VISIBLE);
        view.setText(Html.fromHtml(submitCode));
        view.setOnClickListener(clickListener);
        return this;
    }

    public OrderItemHolder setInvoiceAction(String invoice, View.OnClickListener clickListener) {
        TextView view = findView(R.id.tv_invoice);
        view.setVisibility(View.VISIBLE);
        view.setText(Html.fromHtml(invoice));
        view.setOnClickListener(clickListener);
        return this;
    }

    public OrderItemHolder setRootClickListener(View.OnClickListener clickListener) {
        rootView.setOnClickListener(clickListener);
        return this;
    }

    public OrderItemHolder setStatusColor(int res) {
        ((TextView) findView(R.id.tv_status)).setTextColor(ResourceIdUtils.getResources().getColor(res));
        return this;
    }

    public OrderItemHolder setOperationVisible(boolean visible) {
        LinearLayout linearLayout = (LinearLayout) findView(R.id.ll_operation);
        linearLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
        return this;
    }

    /**
     * Setting the tag here is what lets from() reuse this holder, so rows must be handed out
     * through getView.
     */
    public View getView() {
        rootView.setTag(this);
        return rootView;
    }

    /**
     * There are three cases. No convertView inflates a new row. A convertView without an
     * OrderItemHolder tag gets a new holder around that same view. A tagged convertView reuses its
     * holder and cache.
     */
    public static OrderItemHolder from(View convertView) {
        OrderItemHolder holder;
        if (convertView == null) {
            holder = new OrderItemHolder().resetViews();
        } else {
            Object tag = convertView.getTag();
            if (tag == null || !(tag instanceof OrderItemHolder)) {
                holder = new OrderItemHolder(convertView).resetViews();
            } else {
                holder = ((OrderItemHolder) tag).resetViews();
            }
        }
        return holder;
    }

    /**
     * The cast is unchecked, so the caller's expected type must match the layout's view for that
     * id, or the assignment at the call site fails with ClassCastException.
     */
    private <T extends View> T findView(int id) {
        T view = (T) viewCache.get(id);
        if (view == null) {
            view = (T) rootView.findViewById(id);
            viewCache.put(id, view);
        }
        return view;
    }

}
