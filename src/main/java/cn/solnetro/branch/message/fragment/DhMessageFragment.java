package cn.solnetro.branch.message.fragment;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.callalin.android.core.utils.k;
import cn.callalin.android.image.view.CallalinCircleImageView;
import cn.callalin.android.ui.framework.fetcher.page.PageModel;
import cn.solnetro.base.common.helper.DateUtils;
import cn.solnetro.branch.R;
import cn.solnetro.branch.message.MessageApi;
import cn.solnetro.branch.message.bean.DhMessageBean;

import java.util.List;

/**
 * Paged list of broadcast messages, shown as the second tab in MessageTabFragment.
 */
public class DhMessageFragment extends cn.callalin.android.ui.framework.fragment.b<DhMessageBean> {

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
        // The shared fragment_async_list layout has a search box, which is hidden on this list.
        b(R.id.et_order_search).setVisibility(View.GONE);
    }

    @Override
    protected cn.callalin.android.ui.framework.fetcher.a<DhMessageBean> f() {
        return new cn.callalin.android.ui.framework.fetcher.a<DhMessageBean>() {
            @Override
            protected List<DhMessageBean> a(PageModel pageModel) {
                List<DhMessageBean> items = null;
                try {
                    // On failure the error is toasted and logged, and null is returned instead of
                    // the exception propagating.
                    items = new MessageApi().getDhMessages(pageModel.getPage());
                } catch (Exception e) {
                    cn.callalin.android.core.ui.c.a("获取广播消息列表失败（" + e.getMessage() + "）");
                    k.a(e);
                }
                return items;
            }
        };
    }

    @Override
    protected cn.callalin.android.ui.framework.a.b<DhMessageBean> g() {
        return new cn.callalin.android.ui.framework.a.b<DhMessageBean>() {
            @Override
            public View getView(int i, View convertView, ViewGroup viewGroup) {
                // A new row is inflated on every call and convertView is never reused.
                final View root = View.inflate(DhMessageFragment.this.getContext(), R.layout.view_dh_message_item, null);
                CallalinCircleImageView ivCarLogo = (CallalinCircleImageView) root.findViewById(R.id.iv_carLogo);
                TextView tvCarBrand = (TextView) root.findViewById(R.id.tv_carBrand);
                TextView tvTimer = (TextView) root.findViewById(R.id.tv_time);
                TextView tvRemark = (TextView) root.findViewById(R.id.tv_remark);


                final DhMessageBean message = (DhMessageBean) a().get(i);

                tvCarBrand.setText(message.getTitle());
                // getCreateTime() must be non-null, since unboxing a null throws here.
                tvTimer.setText(DateUtils.formatRelativeTime(message.getCreateTime().longValue()));
                tvRemark.setText(message.getContent());
                // Every row shows the same fixed logo, whatever the message.
                ivCarLogo.setImageResource(R.mipmap.msg_logo);


                return root;
            }


        };
    }

}
