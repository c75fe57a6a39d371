/*
 * Inflates one order-flow row layout and fills it in through chained setters. Each setter looks up
 * a child view by id in that one inflated tree and returns the builder, and getView hands back the
 * same tree. Text setters render their string as HTML and skip empty input, which leaves the
 * layout's own text in place. Visibility setters switch whole hint or staff sections between
 * VISIBLE and GONE. The row is inflated with the application context and no parent, so the caller
 * must attach it.
 */
package cn.solnetro.base.order.flow;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.callalin.android.core.config.AppConfig;
import cn.solnetro.base.common.helper.DialogHelper;
import cn.solnetro.base.common.helper.MaskUtils;

import com.sawa.module.R;

public class OrderFlowItemBuilder {
    /**
     * Inflated once when the builder is constructed, so one builder produces exactly one row, and
     * every setter mutates this same tree.
     */
    private final View view = View.inflate(AppConfig.getApplication(), R.layout.view_order_flow_item, null);

    public OrderFlowItemBuilder setFlowName(String flowName) {
        // An empty name leaves the layout's text untouched; Html.fromHtml lets callers pass markup
        // such as font color tags.
        if (!MaskUtils.isEmpty(flowName)) {
            TextView tvFlowName = (TextView) view.findViewById(R.id.tv_flow_name);
            tvFlowName.setText(Html.fromHtml(flowName));
        }
        return this;
    }

    public OrderFlowItemBuilder setFlowTime(String flowTime) {
        if (!MaskUtils.isEmpty(flowTime)) {
            TextView tvFlowTime = (TextView) view.findViewById(R.id.tv_flow_time);
            tvFlowTime.setText(Html.fromHtml(flowTime));
        }
        return this;
    }

    public OrderFlowItemBuilder setNoActionHint(String noActionHint) {
        // An empty hint hides the whole no-action section rather than showing blank text; a later
        // setNoActionHintVisible(true) would show it again, so call order decides the result.
        if (MaskUtils.isEmpty(noActionHint)) {
            setNoActionHintVisible(false);
        } else {
            TextView tvFlowHileNoAction = (TextView) view.findViewById(R.id.tv_flow_hint_no_action);
            tvFlowHileNoAction.setText(Html.fromHtml(noActionHint));
            // A click first shows a confirm dialog on the current activity, and only the confirm
            // button starts ACTION_CALL to a fixed number. ACTION_CALL places the call directly,
            // which Android allows only with the CALL_PHONE permission.
            tvFlowHileNoAction.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    DialogHelper.showConfirm(AppConfig.getActivity(), "将拨打电话：13000000000", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Intent intent = new Intent();
                            intent.setAction(Intent.ACTION_CALL);
                            intent.setData(Uri.parse("tel:" + "13000000000"));
                            AppConfig.getActivity().startActivity(intent);
                        }
                    });
                }
            });
        }
        return this;
    }

    public OrderFlowItemBuilder setActionHint(String actionHint, View.OnClickListener onClickListener) {
        // Unlike setNoActionHint, empty text does not hide the section; callers hide it with
        // setActionHintVisible(false).
        if (!MaskUtils.isEmpty(actionHint)) {
            TextView tvFlowWithAction = (TextView) view.findViewById(R.id.tv_flow_hint_with_action);
            tvFlowWithAction.setText(Html.fromHtml(actionHint));
            tvFlowWithAction.setOnClickListener(onClickListener);
        }
        return this;
    }

    public OrderFlowItemBuilder setStaffName(String staffName) {
        if (!MaskUtils.isEmpty(staffName)) {
            TextView tvStaffName = (TextView) view.findViewById(R.id.tv_staff_name);
            tvStaffName.setText(Html.fromHtml(staffName));
        }
        return this;
    }

    public OrderFlowItemBuilder setStaffPhone(String staffPhone, View.OnClickListener onClickListener) {
        if (!MaskUtils.isEmpty(staffPhone)) {
            TextView tvStaffPhone = (TextView) view.findViewById(R.id.tv_staff_phone);
            tvStaffPhone.setText(Html.fromHtml(staffPhone));
            tvStaffPhone.setOnClickListener(onClickListener);
        }
        return this;
    }

    public OrderFlowItemBuilder setStaffDetailClickListener(View.OnClickListener onClickListener) {
        // No guard here: the listener is always replaced, and passing null removes click handling.
        TextView tvStaffDetail = (TextView) view.findViewById(R.id.tv_staff_detail);
        tvStaffDetail.setOnClickListener(onClickListener);
        return this;
    }

    public OrderFlowItemBuilder setStaffDetailColor(int colorId) {
        TextView tvStaffDetail = (TextView) view.findViewById(R.id.tv_staff_detail);
        // colorId must be a color resource id, not a color value, because it is resolved through
        // the application's resources.
        tvStaffDetail.setTextColor(AppConfig.getApplication().getResources().getColor(colorId));
        return this;
    }

    public OrderFlowItemBuilder setNoActionHintVisible(boolean visible) {
        // GONE removes the section from layout so the row collapses, unlike INVISIBLE, which would
        // keep its space.
        view.findViewById(R.id.ll_hint_no_action).setVisibility(visible ? View.VISIBLE : View.GONE);
        return this;
    }

    public OrderFlowItemBuilder setActionHintVisible(boolean visible) {
        view.findViewById(R.id.ll_hint_with_action).setVisibility(visible ? View.VISIBLE : View.GONE);
        return this;
    }

    public OrderFlowItemBuilder setStaffDetailVisible(boolean visible) {
        view.findViewById(R.id.ll_staff_detail).setVisibility(visible ? View.VISIBLE : View.GONE);
        return this;
    }

    public OrderFlowItemBuilder setStaffHintVisible(boolean visible) {
        view.findViewById(R.id.ll_staff_hint).setVisibility(visible ? View.VISIBLE : View.GONE);
        return this;
    }

    public OrderFlowItemBuilder setStaffHintColor(int colorId) {
        TextView tvStaffHint = (TextView) view.findViewById(R.id.tv_staff_hint);
        tvStaffHint.setTextColor(AppConfig.getApplication().getResources().getColor(colorId));
        return this;
    }

    public OrderFlowItemBuilder setStatusIcon(int resId) {
        ImageView ivStatusIcon = (ImageView) view.findViewById(R.id.iv_status_icon);
        ivStatusIcon.setImageResource(resId);
        return this;
    }

    /**
     * Returns the same instance on every call, so setters called after the view is attached still
     * change the displayed row.
     */
    public View getView() {
        return view;
    }
}
