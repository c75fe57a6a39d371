/*
 * Paged list of DhMessageBean items shown in the second tab of MessageTabFragment. The list base
 * class asks the fetcher from createPageFetcher for pages, starting at page 1 with a page size of
 * 10, and renders each loaded item through the adapter's getView. A failed request shows a toast,
 * logs the trace and hands null back to the base class instead of throwing.
 */
package cn.solnetro.branch.message.fragment;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.callalin.android.core.utils.LogUtils;
import cn.callalin.android.image.view.CallalinCircleImageView;
import cn.callalin.android.ui.framework.fetcher.page.PageModel;
import cn.solnetro.base.common.helper.DateUtils;
import cn.solnetro.branch.R;
import cn.solnetro.branch.message.MessageApi;
import cn.solnetro.branch.message.bean.DhMessageBean;

import java.util.List;

public class DhMessageFragment extends cn.callalin.android.ui.framework.fragment.AsyncListFragment<DhMessageBean> {

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_async_list;
    }

    @Override
    protected PageModel.PageMode getPageMode() {
        return PageModel.PageMode.PAGE;
    }

    @Override
    protected int getStartPage() {
        return 1;
    }

    @Override
    protected int getPageSize() {
        return 10;
    }

    @Override
    protected int getEmptyMessageRes() {
        return R.string.tips_no_message;
    }

    @Override
    protected void initViews(View rootView, Bundle savedInstanceState) {
        super.initViews(rootView, savedInstanceState);
        // The shared fragment_async_list layout has a search field that message lists do not use.
        findContentView(R.id.et_order_search).setVisibility(View.GONE);
    }

    @Override
    protected cn.callalin.android.ui.framework.fetcher.PageFetcher<DhMessageBean> createPageFetcher() {
        return new cn.callalin.android.ui.framework.fetcher.PageFetcher<DhMessageBean>() {
            @Override
            protected List<DhMessageBean> loadPage(PageModel pageModel) {
                // Stays null when the request throws, so the base class receives null rather than
                // an exception for a failed page.
                List<DhMessageBean> items = null;
                try {
                    // The page number comes straight from the base class's page model and is sent
                    // to getDhMessages.
                    items = new MessageApi().getDhMessages(pageModel.getPage());
                } catch (Exception e) {
                    cn.callalin.android.core.ui.DialogUtils.showToast("获取广播消息列表失败（" + e.getMessage() + "）");
                    Log.e("DhMessageFragment", LogUtils.stackTraceToString(e));
                }
                return items;
            }
        };
    }

    @Override
    protected cn.callalin.android.ui.framework.card.ItemListAdapter<DhMessageBean> createAdapter() {
        return new cn.callalin.android.ui.framework.card.ItemListAdapter<DhMessageBean>() {
            @Override
            public View getView(int i, View convertView, ViewGroup viewGroup) {
                // Each call inflates a new row from view_dh_message_item and fills it from the
                // item at position i.
                final View root = View.inflate(DhMessageFragment.this.getContext(), R.layout.view_dh_message_item, null);
                CallalinCircleImageView ivCarLogo = (CallalinCircleImageView) root.findViewById(R.id.iv_carLogo);
                TextView tvCarBrand = (TextView) root.findViewById(R.id.tv_carBrand);
                TextView tvTimer = (TextView) root.findViewById(R.id.tv_time);
                TextView tvRemark = (TextView) root.findViewById(R.id.tv_remark);


                final DhMessageBean message = (DhMessageBean) getItems().get(i);

                tvCarBrand.setText(message.getTitle());
                // Each item needs a non-null create time, which is unboxed to a long for the
                // relative-time text.
                tvTimer.setText(DateUtils.formatRelativeTime(message.getCreateTime().longValue()));
                tvRemark.setText(message.getContent());
                // Every row in this list gets the same bundled logo; no image is loaded per item.
                ivCarLogo.setImageResource(R.mipmap.msg_logo);


                return root;
            }


        };
    }

}
