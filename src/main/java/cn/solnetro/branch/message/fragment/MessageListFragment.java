/*
 * Paged list of Message items for the first tab of MessageTabFragment, loaded 10 per page from
 * page 1 through MessageApi.getMessages. Each row shows a logo loaded from a URL, the brand, car
 * number, relative time and content. Tapping a row records the click and passes the item's extra
 * data to ActivityRouter when it is non-empty. A failed page load shows a toast, logs the trace
 * and returns null to the list base class.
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
import cn.solnetro.base.common.helper.ClickTracker;
import cn.solnetro.base.common.helper.DateUtils;
import cn.solnetro.branch.R;
import cn.solnetro.branch.message.MessageApi;
import cn.solnetro.branch.message.bean.Message;

import java.util.List;

/**
 * 消息列表页
 */
public class MessageListFragment extends cn.callalin.android.ui.framework.fragment.AsyncListFragment<Message> {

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
        // Hides the search field that comes with the shared async-list layout.
        findContentView(R.id.et_order_search).setVisibility(View.GONE);
    }

    @Override
    protected cn.callalin.android.ui.framework.fetcher.PageFetcher<Message> createPageFetcher() {
        return new cn.callalin.android.ui.framework.fetcher.PageFetcher<Message>() {
            @Override
            protected List<Message> loadPage(PageModel pageModel) {
                // Remains null if getMessages throws; that null is what loadPage returns for the
                // page.
                List<Message> items = null;
                try {
                    items = new MessageApi().getMessages(pageModel.getPage());
                } catch (Exception e) {
                    cn.callalin.android.core.ui.DialogUtils.showToast("获取消息列表失败（" + e.getMessage() + "）");
                    Log.e("MessageListFragment", LogUtils.stackTraceToString(e));
                }
                return items;
            }
        };
    }

    @Override
    protected cn.callalin.android.ui.framework.card.ItemListAdapter<Message> createAdapter() {
        return new cn.callalin.android.ui.framework.card.ItemListAdapter<Message>() {
            @Override
            public View getView(int i, View convertView, ViewGroup viewGroup) {
                // A new row is inflated for every position; the views below all come from
                // view_message_item.
                final View root = View.inflate(MessageListFragment.this.getContext(), R.layout.view_message_item, null);
                CallalinCircleImageView ivCarLogo = (CallalinCircleImageView) root.findViewById(R.id.iv_carLogo);
                TextView tvCarBrand = (TextView) root.findViewById(R.id.tv_carBrand);
                TextView tvCarNo = (TextView) root.findViewById(R.id.tv_carNo);
                TextView tvTimer = (TextView) root.findViewById(R.id.tv_time);
                TextView tvRemark = (TextView) root.findViewById(R.id.tv_remark);


                final Message message = (Message) getItems().get(i);
                // Loads the item's logo URL, with a bundled drawable passed as the second
                // argument.
                ivCarLogo.loadFromUrl(message.getLogoUlr(), R.mipmap.dh__ic_dingdan_zhanweitu);
                String brandContent = message.getBrand();
                tvCarBrand.setText(brandContent);
                // Visibility is set in both branches, so an empty or null brand hides its line and
                // a non-empty one shows it.
                if (cn.callalin.android.core.utils.StringUtils.isEmpty(brandContent)) {
                    tvCarBrand.setVisibility(View.GONE);
                } else {
                    tvCarBrand.setVisibility(View.VISIBLE);
                }

                tvCarNo.setText(message.getCarNo());
                // Requires a non-null create time, which is unboxed to a long before formatting.
                tvTimer.setText(DateUtils.formatRelativeTime(message.getCreateTime().longValue()));
                tvRemark.setText(message.getContent());

                //处理跳转
                root.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The click is recorded on every tap, even when there is no link to
                        // follow.
                        ClickTracker.trackMessageList();
                        String url = message.getExtraData();
                        // Only non-empty extra data is given to ActivityRouter.canHandle; an empty
                        // value makes the tap do nothing more than the tracking call.
                        if (cn.callalin.android.core.utils.StringUtils.isNotEmpty(url)) {
                            cn.callalin.android.core.activity.ActivityRouter.canHandle(url);
                        }
                    }
                });


                return root;
            }


        };
    }

}
