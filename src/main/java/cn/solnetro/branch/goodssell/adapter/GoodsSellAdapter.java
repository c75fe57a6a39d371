/*
 * Shows a list of ServiceSellVo rows, each with a nested list of its VendorService entries drawn
 * by the inner ChildServiceAdapter, and tracks two kinds of selection. When selectMode is 1 a
 * whole row can be ticked, its vendor prices are summed into a total, and the ticked rows are
 * reported to the ServiceSelectListener. A child row whose isCanSelect() is true acts as a radio
 * button within its parent: a tap flips its flag, then updateSelection keeps at most one vendor
 * per service id and reports every pick to the VendorSelectListener, and then the siblings are
 * cleared. Selection flags live on the bean objects themselves, so rebinding a row redraws them
 * from isSelect().
 */
package cn.solnetro.branch.goodssell.adapter;

import android.app.Activity;
import android.graphics.Color;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.callalin.android.core.config.AppConfig;
import cn.callalin.android.image.view.CallalinImageView;
import cn.solnetro.branch.R;
import cn.solnetro.branch.goodssell.bean.ServiceSellVo;
import cn.solnetro.branch.goodssell.bean.VendorService;

import java.lang.ref.WeakReference;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class GoodsSellAdapter extends RecyclerView.Adapter<GoodsSellAdapter.SellViewHolder> {

    private List<ServiceSellVo> serviceList;  // 服务列表
    /**
     * Held weakly so the adapter does not keep the activity alive; it only supplies the context
     * for each child list's LinearLayoutManager.
     */
    private WeakReference<Activity> activityRef;
    private int selectMode;    // 选择模式：1 时整项服务可选并显示总价
    private VendorSelectListener vendorSelectListener;  // 供应商选择监听器
    private ServiceSelectListener serviceSelectListener;  // 服务选择监听器

    // 供应商选择用的
    private HashMap<String, VendorService> selectedMap;  // 标记被选择的供应商列表
    /**
     * Rebuilt from selectedMap on every updateSelection call; the same list instance goes to the
     * listener each time, so a listener that keeps the reference sees later changes.
     */
    private List<VendorService> selectedVendorServices;  // 选中的供应商服务列表

    // 服务选择用的
    private List<ServiceSellVo> selectedServices;   // 选中的服务

    public GoodsSellAdapter(List<ServiceSellVo> serviceList, Activity activity, int selectMode) {
        this.serviceList = serviceList;
        activityRef = new WeakReference<>(activity);
        this.selectMode = selectMode;
        selectedVendorServices = new ArrayList<>();
        // Filled only in selectMode 1, in the order rows are ticked; this one instance is passed
        // to serviceSelectListener on every row tap.
        selectedServices = new ArrayList<>();
        selectedMap = new HashMap<>();
    }

    @Override
    public SellViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated against parent with attachToParent false, so RecyclerView attaches the row
        // itself.
        View view = LayoutInflater.from(AppConfig.getApplication()).inflate(R.layout.item_goods_sell, parent, false);
        return new SellViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final SellViewHolder holder, int position) {
        final ServiceSellVo item = serviceList.get(position);
        // Only mode 1 shows the row checkbox and total and wires the row tap; in other modes these
        // views keep what the layout sets, and no row tap is wired here.
        if (selectMode == 1) {
            holder.checkBox.setVisibility(View.VISIBLE);
            holder.checkBox.setChecked(item.isSelect());
            holder.totalPriceText.setVisibility(View.VISIBLE);
            holder.itemLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The bean flag is flipped first so the checkbox and the selectedServices
                    // update below both read the new state; the contains checks stop a duplicate
                    // add or a remove of an absent item.
                    item.setSelect(!item.isSelect());
                    holder.checkBox.setChecked(item.isSelect());
                    // 记录选中的服务产品
                    if (item.isSelect() && !selectedServices.contains(item)) {
                        selectedServices.add(item);
                    } else if (!item.isSelect() && selectedServices.contains(item)) {
                        selectedServices.remove(item);
                    }
                    // Called on every tap, un-ticking included, with the full current list; the
                    // listener must be set before a mode 1 row is tapped, since it is called
                    // without a null check.
                    serviceSelectListener.onServiceSelected(selectedServices);
                }
            });
            // Sums every vendor price as BigDecimal: prices 10.5 and 3.255 give 13.755, which
            // setScale(2, ROUND_HALF_UP) turns into "13.76"; an empty vendor list shows "￥0.00".
            BigDecimal totalPrice = new BigDecimal(0);
            for (VendorService vendorService : item.getVendorServiceList()) {
                BigDecimal price = new BigDecimal(vendorService.getPrice());
                totalPrice = totalPrice.add(price);
            }
            // toPlainString keeps the result out of exponent notation.
            String priceStr = totalPrice.setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString();
            holder.totalPriceText.setText("￥" + priceStr);
            // The spacer is hidden only above the first row, so gaps appear between rows but not
            // at the top.
            if (position == 0) {
                holder.spaceView.setVisibility(View.GONE);
            } else {
                holder.spaceView.setVisibility(View.VISIBLE);
            }
            holder.totalPriceText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        }

        holder.logoImage.loadFromUrl(item.getLogoUrl(), R.mipmap.dh__ic_dingdan_zhanweitu);
        holder.titleText.setText(item.getServiceName());
        holder.descText.setText(item.getDesc());
        // 子项
        holder.childList.setLayoutManager(new LinearLayoutManager(activityRef.get()));
        holder.childList.setNestedScrollingEnabled(false);
        // A fresh layout manager and ChildServiceAdapter are set on every bind, so a recycled
        // holder never shows the previous row's vendors.
        holder.childList.setAdapter(new ChildServiceAdapter(item));
    }

    @Override
    public int getItemCount() {
        return serviceList.size();
    }

    // 更新供应商选中情况
    public void updateSelection(String serviceId, VendorService vendorService) {
        // Called from a child row tap after the vendor's flag was flipped. selectedMap is keyed by
        // String.valueOf(serviceId), so a service holds at most one picked vendor: picking A then
        // B under service 7 leaves only B under "7", and unselecting B removes "7".
        if (vendorService.isSelect()) {
            selectedMap.put(serviceId, vendorService);
        } else {
            selectedMap.remove(serviceId);
        }
        // Cleared and refilled rather than replaced so the listener keeps the same list instance;
        // HashMap gives no fixed iteration order, so the list order is not the order of picking.
        selectedVendorServices.clear();
        Iterator<Map.Entry<String, VendorService>> iterator = selectedMap.entrySet().iterator();

        while (iterator.hasNext()) {
            Map.Entry<String, VendorService> entry = iterator.next();
            VendorService selectedService = entry.getValue();
            selectedVendorServices.add(selectedService);
        }

        // 供应商选择监听 (the activity sale's service picker sets none)
        if (vendorSelectListener != null) {
            vendorSelectListener.onVendorSelected(selectedVendorServices);
        }
    }


    /**
     * Looks up every row view once per created holder, so binding only sets values.
     */
    public class SellViewHolder extends RecyclerView.ViewHolder {

        private CheckBox checkBox;
        private CallalinImageView logoImage;
        private TextView titleText;
        private TextView descText;
        private RecyclerView childList;

        private TextView totalPriceText;
        private TextView spaceView;
        private LinearLayout itemLayout;

        public SellViewHolder(View itemView) {
            super(itemView);
            checkBox = (CheckBox) itemView.findViewById(R.id.cb);
            logoImage = (CallalinImageView) itemView.findViewById(R.id.im);
            titleText = (TextView) itemView.findViewById(R.id.title);
            descText = (TextView) itemView.findViewById(R.id.desc);
            childList = (RecyclerView) itemView.findViewById(R.id.rv_child);

            totalPriceText = (TextView) itemView.findViewById(R.id.tv_total_price);
            spaceView = (TextView) itemView.findViewById(R.id.space);
            itemLayout = (LinearLayout) itemView.findViewById(R.id.ll_item);

            // Also set on each bind; the inner list does not take part in nested scrolling with
            // the outer one.
            childList.setNestedScrollingEnabled(false);
        }
    }

    /**
     * Draws the VendorService entries of one ServiceSellVo and keeps single choice among them; as
     * an inner class it calls the outer adapter's updateSelection and reads its selectMode.
     */
    public class ChildServiceAdapter extends RecyclerView.Adapter<ChildServiceAdapter.ChildViewHolder> {

        private ServiceSellVo sellService;

        public ChildServiceAdapter(ServiceSellVo sellService) {
            this.sellService = sellService;
        }

        @Override
        public ChildViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(AppConfig.getApplication()).inflate(R.layout.item_goods_sell_child, parent, false);
            return new ChildViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(final ChildViewHolder holder, final int position) {
            // Reads the bean list live, so flags changed by deselectOthers show on the next
            // notifyDataSetChanged.
            final VendorService vendorService = sellService.getVendorServiceList().get(position);
            // 单选框
            if (vendorService.isCanSelect()) {
                holder.checkBox.setVisibility(View.VISIBLE);
                holder.checkBox.setChecked(vendorService.isSelect());
                holder.itemLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        vendorService.setSelect(!vendorService.isSelect());
                        holder.checkBox.setChecked(vendorService.isSelect());
                        // The service id is turned into a String to match selectedMap's keys.
                        updateSelection(String.valueOf(sellService.getServiceId()), vendorService);

                        // Runs after updateSelection; since the map holds one vendor per service,
                        // clearing the siblings' flags keeps the beans in line with it. With
                        // vendors at positions 0 and 2 and position 2 tapped, position 0 is set
                        // false and the child list redraws.
                        deselectOthers(position);
                    }
                });
            }

            // Mode 1 lists service names in grey at 14sp under the row total; other modes list
            // vendor names with the layout's styling.
            if (selectMode == 1) {
                holder.titleText.setText(vendorService.getServiceName());
                holder.titleText.setTextColor(Color.GRAY);
                holder.priceText.setTextColor(Color.GRAY);
                holder.priceText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            } else {
                holder.titleText.setText(vendorService.getVendorName());
            }
            // The price is shown as it comes, without the two-decimal rounding the parent total
            // uses.
            holder.priceText.setText("￥" + vendorService.getPrice());
        }

        @Override
        public int getItemCount() {
            return sellService.getVendorServiceList().size();
        }

        // 取消剩余选项，保持单选
        private void deselectOthers(int selectPosition) {
            // The clicked position is left as the tap set it, selected or not.
            for (int i = 0; i < sellService.getVendorServiceList().size(); i++) {
                if (i != selectPosition) {
                    VendorService vendorService = sellService.getVendorServiceList().get(i);
                    vendorService.setSelect(false);
                }
            }
            // Redraws only this child list, not the outer rows.
            notifyDataSetChanged();
        }

        public class ChildViewHolder extends RecyclerView.ViewHolder {

            private LinearLayout itemLayout;
            private CheckBox checkBox;
            private TextView titleText;
            private TextView priceText;

            public ChildViewHolder(View itemView) {
                super(itemView);
                itemLayout = (LinearLayout) itemView.findViewById(R.id.ll_item);
                checkBox = (CheckBox) itemView.findViewById(R.id.cb);
                titleText = (TextView) itemView.findViewById(R.id.tv_content);
                priceText = (TextView) itemView.findViewById(R.id.tv_price);
            }
        }
    }

    /**
     * Receives the current picked vendors, at most one per service.
     */
    public interface VendorSelectListener {
        void onVendorSelected(List<VendorService> source);
    }

    public void setVendorSelectListener(VendorSelectListener listener) {
        vendorSelectListener = listener;
    }

    public interface ServiceSelectListener {
        void onServiceSelected(List<ServiceSellVo> source);
    }

    public void setServiceSelectListener(ServiceSelectListener listener) {
        serviceSelectListener = listener;
    }
}
