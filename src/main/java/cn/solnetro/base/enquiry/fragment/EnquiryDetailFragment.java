/*
 * Shows a maintenance or insurance enquiry detail passed as the "enquiryDetail" argument.
 * onViewInflated stores the argument, initViews finds the views and fills the reminder list, and
 * bindDetail fills the car and content fields. bindDetail then branches on the runtime type of the
 * detail's extra. A service entity fills the service list from a JSON string; an insurance entity
 * shows the order info and a fixed set of insurance rows. Both branches fill the image grid from a
 * JSON list of image URLs.
 */
package cn.solnetro.base.enquiry.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.callalin.android.album.library.activity.PhotoGalleryActivity;
import cn.callalin.android.core.config.AppConfig;
import cn.callalin.android.core.utils.ListUtils;
import cn.callalin.android.core.utils.StringUtils;
import cn.callalin.android.image.view.CallalinCircleImageView;
import cn.callalin.android.image.view.CallalinImageView;
import cn.solnetro.base.common.bean.ServiceData;
import cn.solnetro.base.common.helper.DateUtils;
import cn.solnetro.base.enquiry.bean.EnquiryDetail;
import cn.solnetro.base.enquiry.bean.EnquiryEntity;
import cn.solnetro.base.enquiry.bean.EnquiryInsuranceEntity;
import cn.solnetro.base.enquiry.bean.EnquiryInsuranceInfoEntity;
import cn.solnetro.base.enquiry.bean.EnquiryRemindLogEntity;
import cn.solnetro.base.enquiry.bean.EnquiryServiceEntity;

import com.alibaba.fastjson.JSON;
import com.sawa.module.R;
import com.sawa.module.base.BaseFragment;
import com.sawa.module.view.NoScrollGridView;
import com.sawa.module.view.NoScrollListView;
import com.zhy.adapter.abslistview.CommonAdapter;
import com.zhy.adapter.abslistview.ViewHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * 询价单详情-维保询价及保险询价详情
 */
public class EnquiryDetailFragment extends BaseFragment {

    /**
     * 爱车头像
     */
    private CallalinCircleImageView carLogo;
    /**
     * 爱车名称
     */
    private TextView carBrand;
    /**
     * 车牌号
     */
    private TextView carNo;
    /**
     * 维保服务列表
     */
    private NoScrollListView serviceList;

    private LinearLayout serviceLayout;
    /**
     * 询价说明
     */
    private TextView consultText;
    /**
     * 图片展示栏
     */
    private NoScrollGridView imageGrid;

    private LinearLayout imagesLayout;

    private EnquiryDetail detail;

    /**
     * 保险订单详情布局
     */
    private LinearLayout orderInfoLayout;
    /**
     * 询价单编号
     */
    private TextView orderNumberView;
    /**
     * 询价时间
     */
    private TextView timeView;

    private TextView vendorView;

    @Override
    protected void onViewInflated(View rootView, Bundle savedInstanceState) {
        super.onViewInflated(rootView, savedInstanceState);
        // Must run before initViews, which reads detail.getRemindList().
        detail = (EnquiryDetail) getArguments().getSerializable("enquiryDetail");

        initViews(getContentView());

        bindDetail(detail);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_enquiry_detail;
    }

    public void initViews(View view) {
        carLogo = (CallalinCircleImageView) view.findViewById(R.id.iv_carLogo);
        carBrand = (TextView) view.findViewById(R.id.tv_carBrand);
        carNo = (TextView) view.findViewById(R.id.tv_carNo);
        serviceList = (NoScrollListView) view.findViewById(R.id.lv_consult_services);
        serviceLayout = (LinearLayout) view.findViewById(R.id.ll_consult_services);
        consultText = (TextView) view.findViewById(R.id.tv_consult_text);
        imageGrid = (NoScrollGridView) view.findViewById(R.id.gv_pic);
        imagesLayout = (LinearLayout) view.findViewById(R.id.ll_consult_images);
        orderInfoLayout = (LinearLayout) view.findViewById(R.id.ll_enquiry_detail_order_info);
        orderNumberView = (TextView) view.findViewById(R.id.tv_enquiry_detail_order);
        timeView = (TextView) view.findViewById(R.id.tv_enquiry_detail_time);
        vendorView = (TextView) view.findViewById(R.id.tv_enquiry_vendor);

        // The reminder list scrolls vertically and is backed directly by the detail's reminder
        // list, which must not be null.
        RecyclerView remindRV = (RecyclerView) findView(R.id.rv_enquiry_maintenance_plant);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        remindRV.setLayoutManager(layoutManager);
        List<EnquiryRemindLogEntity> remindList = detail.getRemindList();
        // An empty reminder list hides only the vendor label; the RecyclerView still gets an
        // adapter, with zero items.
        if (remindList.isEmpty()) {
            vendorView.setVisibility(View.GONE);
        }
        remindRV.setAdapter(new EnquiryRemindAdapter(remindList));
    }

    private void bindDetail(EnquiryDetail<?> enquiryDetail) {
        EnquiryEntity enquiry = enquiryDetail.getMain();
        carLogo.loadFromUrl(enquiry.getLogoUrl(), R.mipmap.dh__ic_dingdan_zhanweitu);
        // Null or empty values fall back to fixed labels: "unknown model" for the brand, and
        // "none" for the plate number and the content.
        carBrand.setText(StringUtils.isEmpty(enquiry.getBrand()) ? "未知车型" : enquiry.getBrand());
        carNo.setText(StringUtils.isEmpty(enquiry.getCarNo()) ? "暂无" : enquiry.getCarNo());
        consultText.setText(StringUtils.isEmpty(enquiry.getContent()) ? "暂无" : enquiry.getContent());
        // The runtime type of the extra decides which sections are filled; any other type leaves
        // the service and image sections as inflated.
        Object extra = enquiryDetail.getExtra();

        if (extra instanceof EnquiryServiceEntity) {
            EnquiryServiceEntity enquiryServiceEntity = (EnquiryServiceEntity) extra;
            String serviceContent = enquiryServiceEntity.getServiceContent();
            // Empty service content hides the whole service section, heading included.
            if (StringUtils.isEmpty(serviceContent)) {
                serviceLayout.setVisibility(View.GONE);
            } else {
                // The service content is a JSON array of ServiceData; JSON.parseArray throws if
                // the string is not valid JSON.
                final List<ServiceData> services = JSON.parseArray(serviceContent, ServiceData.class);
                serviceList.setAdapter(new CommonAdapter<ServiceData>(getContext(), R.layout.item_enquiry_detail_service, services) {
                    @Override
                    protected void convert(ViewHolder holder, ServiceData service, int position) {
                        holder.setText(R.id.tv_service_name, service.getName());
                        holder.setText(R.id.tv_service_desc, "数量：" + service.getNum());
                        // 最后一项不显示分割线
                        if (position == services.size() - 1) {
                            holder.setVisible(R.id.divider, false);
                        } else {
                            // Set explicitly because list rows are recycled, and a row hidden as
                            // the last item may be reused for another position.
                            holder.setVisible(R.id.divider, true);
                        }
                    }
                });
            }

            // Images are parsed apart from the services, so photos still show when the service
            // section is hidden.
            final List<String> images = JSON.parseArray(enquiryServiceEntity.getImageList(), String.class);
            if (ListUtils.isEmpty(images)) {
                imagesLayout.setVisibility(View.GONE);
            } else {
                imageGrid.setAdapter(new CommonAdapter<String>(AppConfig.getApplication(), R.layout.dh__mucangimageview, images) {
                    @Override
                    protected void convert(ViewHolder holder, final String item, final int position) {
                        CallalinImageView ivContent = holder.getView(R.id.iv_content);
                        ivContent.loadFromUrl(item, R.mipmap.dh__image_load_default);
                        // The click handler is on the whole cell, so tapping anywhere opens the
                        // gallery at that image. Example: tapping the third of four images opens
                        // the gallery at index 2 with all four URLs.
                        holder.getConvertView().setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // A new ArrayList is built on each tap, so the gallery gets its
                                // own list and not the adapter's.
                                ArrayList<String> paths = new ArrayList<String>();
                                paths.addAll(images);
                                PhotoGalleryActivity.start(AppConfig.getApplication(), position, paths);
                            }
                        });
                    }
                });
            }
        } else if (extra instanceof EnquiryInsuranceEntity) {
            // The order number and enquiry time are shown only for insurance enquiries.
            orderInfoLayout.setVisibility(View.VISIBLE);
            StringBuilder orderNumber = new StringBuilder().append("询价单号: ").append(enquiry.getCode());
            // createTime is a numeric timestamp held as a string; Long.parseLong throws
            // NumberFormatException if it is null or not a number.
            StringBuilder time = new StringBuilder().append("询价时间: ").append(DateUtils.formatTimestamp(Long.parseLong(enquiry.getCreateTime())));
            orderNumberView.setText(orderNumber);
            timeView.setText(time);
            EnquiryInsuranceEntity entity = (EnquiryInsuranceEntity) extra;
            // The rows follow a fixed order: insurance type, policy type, last year's insurer
            // (only when not empty), this time's insurer and customer type, so the list has four
            // or five rows.
            final List<EnquiryInsuranceInfoEntity> inquiries = new ArrayList<EnquiryInsuranceInfoEntity>();
            inquiries.add(new EnquiryInsuranceInfoEntity("投保险种", entity.getIntention()));
            // A renewal shows "renewal"; anything else shows "new car".
            inquiries.add(new EnquiryInsuranceInfoEntity("投保类型", entity.isRenewal() ? "续保" : "新车"));

            if (StringUtils.isNotEmpty(entity.getOriginCompany())) {
                inquiries.add(new EnquiryInsuranceInfoEntity("上年投保公司", entity.getOriginCompany()));
            }
            inquiries.add(new EnquiryInsuranceInfoEntity("本次投保公司", entity.getIntentCompany()));
            inquiries.add(new EnquiryInsuranceInfoEntity("客户类型", entity.getCustomerType()));
            // serviceList is reused for the insurance rows, with a two-column item layout in place
            // of the service layout.
            serviceList.setAdapter(new CommonAdapter<EnquiryInsuranceInfoEntity>(getContext(), R.layout.item_enquiry_detail_new_service, inquiries) {
                @Override
                protected void convert(ViewHolder holder, EnquiryInsuranceInfoEntity inquiry, int position) {
                    holder.setText(R.id.tv_enquiry_detail_service_type, inquiry.getType());
                    holder.setText(R.id.tv_enquiry_detail_service_desc, inquiry.getName());
                }
            });
            // Same image handling as in the service branch, this time reading the insurance
            // entity's image list.
            final List<String> images = JSON.parseArray(entity.getImageList(), String.class);
            if (ListUtils.isEmpty(images)) {
                imagesLayout.setVisibility(View.GONE);
            } else {
                imageGrid.setAdapter(new CommonAdapter<String>(AppConfig.getApplication(), R.layout.dh__mucangimageview, images) {
                    @Override
                    protected void convert(ViewHolder holder, final String item, final int position) {
                        CallalinImageView ivContent = holder.getView(R.id.iv_content);
                        ivContent.loadFromUrl(item, R.mipmap.dh__image_load_default);
                        holder.getConvertView().setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                ArrayList<String> paths = new ArrayList<String>();
                                paths.addAll(images);
                                PhotoGalleryActivity.start(AppConfig.getApplication(), position, paths);
                            }
                        });
                    }
                });
            }

        }

    }

    /**
     * Stores the detail under "enquiryDetail", the key onViewInflated reads, and builds the
     * fragment by class name with the application context.
     */
    public static Fragment newInstance(EnquiryDetail enquiryDetail) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("enquiryDetail", enquiryDetail);
        return instantiate(AppConfig.getApplication(), EnquiryDetailFragment.class.getName(), bundle);
    }

    /**
     * A non-static inner class, so it can call the fragment's getContext() to create its inflater.
     */
    class EnquiryRemindAdapter extends RecyclerView.Adapter<EnquiryRemindAdapter.RemindViewHolder> {

        private List<EnquiryRemindLogEntity> remindList;
        private LayoutInflater inflater;

        EnquiryRemindAdapter(List<EnquiryRemindLogEntity> remindLogEntities) {
            this.remindList = remindLogEntities;
            // The inflater is created once, from the fragment's context at construction, and
            // reused for every row.
            this.inflater = LayoutInflater.from(getContext());
        }

        @Override
        public RemindViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new RemindViewHolder(inflater.inflate(R.layout.view_enquiry_maintenance_plant, parent, false));
        }

        @Override
        public void onBindViewHolder(RemindViewHolder holder, int position) {
            holder.nameView.setText(remindList.get(position).getMainName());
            holder.descView.setText(remindList.get(position).getContent());
            // Each reminder's createTime is shown as a relative time through
            // DateUtils.formatRelativeTime.
            holder.timeView.setText(DateUtils.formatRelativeTime(remindList.get(position).getCreateTime()));
        }

        @Override
        public int getItemCount() {
            return remindList.size();
        }

        /**
         * Caches the three text views so onBindViewHolder does not look them up again for each
         * bind.
         */
        class RemindViewHolder extends RecyclerView.ViewHolder {

            TextView nameView;
            TextView descView;
            TextView timeView;

            public RemindViewHolder(View itemView) {
                super(itemView);
                nameView = (TextView) itemView.findViewById(R.id.tv_maintenance_plant_name);
                descView = (TextView) itemView.findViewById(R.id.tv_maintenance_plant_desc);
                timeView = (TextView) itemView.findViewById(R.id.tv_maintenance_plant_time);
            }
        }
    }
}
