package cn.solnetro.branch.message.fragment;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.callalin.android.core.utils.k;
import cn.callalin.android.core.utils.y;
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
public class MessageListFragment extends cn.callalin.android.ui.framework.fragment.b<Message> {

    @Override
    protected int a() {
        return R.layout.fragment_async_list;
    }

    @Override
    protected PageModel.PageMode h() {
        return PageModel.PageMode.PAGE;
    }

    @Override
    protected int q() {
        return 1;
    }

    @Override
    protected int s() {
        return 10;
    }

    @Override
    protected int y() {
        return R.string.tips_no_message;
    }

    @Override
    protected void a(View rootView, Bundle savedInstanceState) {
        super.a(rootView, savedInstanceState);
        b(R.id.et_order_search).setVisibility(View.GONE);
    }

    @Override
    protected cn.callalin.android.ui.framework.fetcher.a<Message> f() {
        return new cn.callalin.android.ui.framework.fetcher.a<Message>() {
            @Override
            protected List<Message> a(PageModel pageModel) {
                List<Message> items = null;
                try {
                    // On failure the error is toasted and logged, and null is returned so nothing
                    // propagates.
                    items = new MessageApi().getMessages(pageModel.getPage());
                } catch (Exception e) {
                    cn.callalin.android.core.ui.c.a("获取消息列表失败（" + e.getMessage() + "）");
                    k.a(e);
                }
                return items;
            }
        };
    }

    @Override
    protected cn.callalin.android.ui.framework.a.b<Message> g() {
        return new cn.callalin.android.ui.framework.a.b<Message>() {
            @Override
            public View getView(int i, View convertView, ViewGroup viewGroup) {
                // A new row is inflated on every call and convertView is not reused.
                final View root = View.inflate(MessageListFragment.this.getContext(), R.layout.view_message_item, null);
                CallalinCircleImageView ivCarLogo = (CallalinCircleImageView) root.findViewById(R.id.iv_carLogo);
                TextView tvCarBrand = (TextView) root.findViewById(R.id.tv_carBrand);
                TextView tvCarNo = (TextView) root.findViewById(R.id.tv_carNo);
                TextView tvTimer = (TextView) root.findViewById(R.id.tv_time);
                TextView tvRemark = (TextView) root.findViewById(R.id.tv_remark);


                final Message message = (Message) a().get(i);
                // The placeholder resource is used when the logo URL gives no image.
                ivCarLogo.a(message.getLogoUlr(), R.mipmap.dh__ic_dingdan_zhanweitu);
                String brandContent = message.getBrand();
                tvCarBrand.setText(brandContent);
                // The brand line takes no space when y.d holds for it. It is set visible again
                // otherwise, because row views are not reused.
                if (y.d(brandContent)) {
                    tvCarBrand.setVisibility(View.GONE);
                } else {
                    tvCarBrand.setVisibility(View.VISIBLE);
                }

                tvCarNo.setText(message.getCarNo());
                // getCreateTime() must be non-null, since unboxing a null throws here.
                tvTimer.setText(DateUtils.formatRelativeTime(message.getCreateTime().longValue()));
                tvRemark.setText(message.getContent());

                //处理跳转
                root.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Every click is tracked, even when no page is opened.
                        ClickTracker.trackMessageList();
                        String url = message.getExtraData();
                        // extraData is opened only when y.c accepts it; otherwise the click does
                        // nothing more.
                        if (y.c(url)) {
                            cn.callalin.android.core.activity.c.b(url);
                        }
                    }
                });


                return root;
            }


        };
    }

}
