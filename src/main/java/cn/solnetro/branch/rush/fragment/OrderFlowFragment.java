/*
 * Shows an order's status timeline in a RecyclerView. The list starts empty; OrderDetailFragment's
 * flow task later delivers the steps under "orderFlow" through handleBundle, which replaces the
 * adapter's contents. Each row shows title, time and message; the first row gets a check icon, the
 * last row hides its hint and connecting line, and steps with user info show a name and a tappable
 * phone that dials after confirmation.
 */
package cn.solnetro.branch.rush.fragment;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.callalin.android.core.config.AppConfig;
import cn.callalin.android.ui.framework.fragment.viewpager.listener.BundleListener;
import cn.solnetro.base.common.helper.DialogHelper;
import cn.solnetro.branch.R;
import cn.solnetro.branch.rush.bean.RushOrderFlowBean;

import com.sawa.module.fragment.BaseFragment;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class OrderFlowFragment extends BaseFragment implements BundleListener {

    private RecyclerView flowList;

    private FlowAdapter adapter;

    @Override
    protected void initView(View contentView, Bundle savedInstanceState) {
        super.initView(contentView, savedInstanceState);
        flowList = (RecyclerView) contentView.findViewById(R.id.rv_content);
        flowList.setLayoutManager(new LinearLayoutManager(getActivity()));
        // The adapter owns this empty, mutable list; setFlows clears and refills it in place.
        adapter = new FlowAdapter(new ArrayList<RushOrderFlowBean>(), getActivity());
        flowList.setAdapter(adapter);
    }

    @Override
    public void handleBundle(Bundle bundle) {
        List<RushOrderFlowBean> flows = (List<RushOrderFlowBean>) bundle.getSerializable("orderFlow");
        if (flows != null) {
            adapter.setFlows(flows);
        }
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_rush_order_flow;
    }


    /**
     * Non-static so its click listeners can use the fragment's getActivity and startActivity.
     */
    public class FlowAdapter extends RecyclerView.Adapter<FlowAdapter.FlowViewHolder> {

        private List<RushOrderFlowBean> flows;

        private WeakReference<Activity> activityRef;

        /**
         * Copies the given steps into the adapter's own list, then redraws every row.
         */
        public void setFlows(List<RushOrderFlowBean> flows) {
            this.flows.clear();
            this.flows.addAll(flows);
            notifyDataSetChanged();
        }

        public FlowAdapter(List<RushOrderFlowBean> flows, Activity activity) {
            this.flows = flows;
            activityRef = new WeakReference<Activity>(activity);
        }

        @Override
        public FlowViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Passing the parent with attachToRoot false gives the row the parent's layout params
            // without adding it to the parent yet.
            View itemView = LayoutInflater.from(AppConfig.getApplication())
                    .inflate(R.layout.item_rush_order_flow, parent, false);
            FlowViewHolder holder = new FlowViewHolder(itemView);
            return holder;
        }

        @Override
        public void onBindViewHolder(FlowViewHolder holder, int position) {

            final RushOrderFlowBean flow = flows.get(position);
            // Holders are recycled, so the user block is shown or hidden on every bind rather than
            // left from an earlier row.
            if (flow.getUserInfo() != null) {
                holder.userInfoLayout.setVisibility(View.VISIBLE);
                final String phone = flow.getUserInfo().getPhone();
                holder.nameView.setText(flow.getUserInfo().getName());
                holder.phoneView.setText(phone);
                // An opaque ARGB colour marks the phone number as tappable.
                holder.phoneView.setTextColor(0xff0894ec);
                // The listener is set again on each bind so a recycled row dials the phone of the
                // step it now shows.
                holder.phoneView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        DialogHelper.showConfirm(getActivity(), "将拨打电话：" + phone, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Intent intent = new Intent();
                                intent.setAction(Intent.ACTION_CALL);
                                intent.setData(Uri.parse("tel:" + phone));
                                startActivity(intent);
                            }
                        });
                    }
                });
            } else {
                holder.userInfoLayout.setVisibility(View.GONE);
            }
            holder.titleView.setText(flow.getTitle());
            holder.timeView.setText(flow.getTime());
            holder.messageView.setText(flow.getMessage());

            // The last step hides its hint and connecting line; with 4 steps, only position 3
            // does.
            if (position == flows.size() - 1) {
                holder.noActionLayout.setVisibility(View.GONE);
                holder.lineView.setVisibility(View.GONE);
            } else {
                holder.noActionLayout.setVisibility(View.VISIBLE);
                holder.lineView.setVisibility(View.VISIBLE);
            }
            // Only position 0 gets the check icon; other rows restore the layout's own icon, since
            // a recycled holder may still carry the check.
            if (position == 0) {
                holder.statusIcon.setImageResource(R.mipmap.dh__ic_zhuangtai_duihao);
            } else {
                holder.statusIcon.setImageDrawable(holder.defaultIcon);
            }
        }

        @Override
        public int getItemCount() {
            return flows.size();
        }


        public class FlowViewHolder extends RecyclerView.ViewHolder {
            private ImageView statusIcon;

            private Drawable defaultIcon;

            private TextView timeView;

            private TextView messageView;

            private TextView titleView;

            private LinearLayout noActionLayout;

            private LinearLayout userInfoLayout;

            private TextView nameView;

            private TextView phoneView;

            private View lineView;


            public FlowViewHolder(View itemView) {
                super(itemView);
                statusIcon = (ImageView) itemView.findViewById(R.id.iv_status_icon);
                // Captured before any bind changes it, so it always holds the icon from the row
                // layout.
                defaultIcon = statusIcon.getDrawable();
                timeView = (TextView) itemView.findViewById(R.id.tv_flow_time);
                messageView = (TextView) itemView.findViewById(R.id.tv_flow_message);
                titleView = (TextView) itemView.findViewById(R.id.tv_flow_name);
                noActionLayout = (LinearLayout) itemView.findViewById(R.id.ll_hint_no_action);
                userInfoLayout = (LinearLayout) itemView.findViewById(R.id.fl_user_info);
                nameView = (TextView) itemView.findViewById(R.id.tv_name);
                phoneView = (TextView) itemView.findViewById(R.id.tv_phone);
                lineView = itemView.findViewById(R.id.v_line);
            }

        }
    }


}
