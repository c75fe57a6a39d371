/*
 * Shows a list of enquiries, loaded page by page and filtered by the status and type read from the
 * fragment arguments. The framework calls createPageFetcher to load pages through EnquiryApi,
 * starting at page 1 with ten items per page, and calls createAdapter to turn each EnquiryEntity
 * into an order-style card. Tapping a card records the click with its status label and opens
 * QuoteActivity for that enquiry. Load errors do not propagate: they become a toast and a null
 * page.
 */
package cn.solnetro.branch.enquiry.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.callalin.android.core.ui.DialogUtils;
import cn.callalin.android.core.utils.LogUtils;
import cn.callalin.android.ui.framework.card.ItemListAdapter;
import cn.callalin.android.ui.framework.fetcher.PageFetcher;
import cn.callalin.android.ui.framework.fetcher.page.PageModel;
import cn.callalin.android.ui.framework.fragment.AsyncListFragment;
import cn.solnetro.base.common.helper.ClickTracker;
import cn.solnetro.base.common.helper.DateUtils;
import cn.solnetro.base.enquiry.EnquiryConstants;
import cn.solnetro.base.enquiry.api.EnquiryApi;
import cn.solnetro.base.enquiry.bean.EnquiryEntity;
import cn.solnetro.branch.R;
import cn.solnetro.branch.utils.StringUtils;
import cn.solnetro.branch.common.view.OrderItemHolder;
import cn.solnetro.branch.quote.activity.QuoteActivity;

import com.alibaba.fastjson.JSON;

import java.util.List;

public class EnquiryListFragment extends AsyncListFragment<EnquiryEntity> {

    /**
     * Filter values sent with every page request; both are read once in initViews.
     */
    private int status;
    private String type;

    @Override
    protected void initViews(View view, Bundle savedInstanceState) {
        super.initViews(view, savedInstanceState);
        // getArguments must be non-null here. EnquiryTabFragment sets only status, so type stays
        // null for its tabs. A missing status reads as 0.
        status = getArguments().getInt("status");
        type = getArguments().getString("type");

        //隐藏搜索框
        View etSearch = findContentView(R.id.et_order_search);
        // The shared list layout includes a search box that this list does not use.
        etSearch.setVisibility(View.GONE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    protected PageFetcher<EnquiryEntity> createPageFetcher() {
        PageFetcher<EnquiryEntity> mFetcher = new PageFetcher<EnquiryEntity>() {
            @Override
            protected List<EnquiryEntity> loadPage(PageModel pageModel) {
                List<EnquiryEntity> dataList = null;
                try {
                    dataList = new EnquiryApi().listEnquiries(type, status, pageModel.getPage());
                } catch (Exception e) {
                    // The user sees a toast with the exception message, and the method returns
                    // null for this page.
                    DialogUtils.showToast("获取询价列表失败（" + e.getMessage() + "）");
                    LogUtils.stackTraceToString(e);
                }
                return dataList;
            }
        };
        return mFetcher;
    }

    @Override
    protected int getEmptyMessageRes() {
        return R.string.tips_no_consult;
    }

    @Override
    protected int getStartPage() {
        // Pages are numbered from 1 in requests to EnquiryApi.
        return 1;
    }

    @Override
    protected int getPageSize() {
        return 10;
    }

    @Override
    protected ItemListAdapter<EnquiryEntity> createAdapter() {
        return new ItemListAdapter<EnquiryEntity>() {

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                final EnquiryEntity entity = getItem(position);
                // This is the row's own status, not the tab's filter field. It is final so the
                // click listener can capture it.
                final int status = entity.getStatus();

                String brand = entity.getBrand();
                String desc = entity.getContent();
                String cancelReasonJson = entity.getCancelInfo();
                String cancelReason = entity.getRemind();
                OrderItemHolder orderItemHolder = OrderItemHolder.from(convertView);
                // OrderItemHolder.from receives the recycled convertView. Status 4, which is the
                // 已取消 tab in EnquiryTabFragment, is drawn gray, and every other status uses the
                // primary color. Each label is wrapped in a #666666 font tag ahead of its value,
                // and an empty brand or content shows a fallback text.
                orderItemHolder.setCarBrand(StringUtils.isEmpty(brand) ? "暂无车型" : brand)
                        .setCarLogo(entity.getLogoUrl())
                        .setCarNo(entity.getCarNo())
                        .setStatus(EnquiryConstants.getLabel(status))
                        .setStatusColor(status == 4 ? R.color.gray_95 : R.color.colorPrimary)
                        .setCreateTime(String.format("<font color='#666666'>询价时间：</font>%s", DateUtils.formatTimestamp(Long.valueOf(entity.getCreateTime()))))
                        .setSource(String.format("<font color='#666666'>询价类型：</font>%s", entity.getType()))
                        .setDesc(String.format("<font color='#666666'>询价内容：</font>%s", StringUtils.isEmpty(desc) ? "暂无" : desc))
                        .setRootClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View view) {
                                // Tracking uses the label of the row's own status.
                                ClickTracker.trackInquiryListItem(EnquiryConstants.getLabel(status));
                                QuoteActivity.startWithType(getActivity(), entity.getId(), entity.getType());
                            }
                        });
                // Structured cancel info takes precedence. When both values are present, only the
                // reason field of the cancelInfo JSON is shown, labeled 取消原因. remind is shown,
                // labeled 补充信息, only when cancelInfo is empty. cancelInfo must be a JSON object,
                // since parseObject is applied to it.
                if (StringUtils.isNotEmpty(cancelReasonJson) || StringUtils.isNotEmpty(cancelReason)) {
                    if (StringUtils.isNotEmpty(cancelReasonJson)) {
                        orderItemHolder.setCancelInfo(String.format("<font color='#666666'>取消原因：</font>%s", JSON.parseObject(cancelReasonJson).getString("reason")));
                    } else if (StringUtils.isNotEmpty(cancelReason)) {
                        orderItemHolder.setCancelInfo(String.format("<font color='#666666'>补充信息：</font>%s", cancelReason));
                    }
                }

                // Returns the holder's view, which a later getView call may receive back as
                // convertView.
                return orderItemHolder.getView();
            }
        };
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_async_list;
    }

    @Override
    protected PageModel.PageMode getPageMode() {
        // Page-number paging, matching getStartPage and getPageSize above.
        return PageModel.PageMode.PAGE;
    }

}
