/*
 * Offers five feedback categories. Each tap maps the view id to a display label and to the
 * string-array resource holding that category's reasons. It then opens FeedbackActivity for a
 * result with request code 32769, which FeedbackListActivity checks so it can close itself after a
 * successful submit.
 */
package cn.solnetro.base.feedback;

import android.os.Bundle;
import android.view.View;

import com.sawa.module.R;
import com.umeng.analytics.MobclickAgent;

public class FeedbackListFragment extends cn.callalin.android.ui.framework.fragment.BaseFragment implements View.OnClickListener {
    @Override
    protected void initViews(View view, Bundle savedInstanceState) {
        view.findViewById(R.id.tv_soft).setOnClickListener(this);
        view.findViewById(R.id.tv_server).setOnClickListener(this);
        view.findViewById(R.id.tv_attitude).setOnClickListener(this);
        view.findViewById(R.id.tv_quality).setOnClickListener(this);
        view.findViewById(R.id.tv_price).setOnClickListener(this);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.dao__fragment_feedback_list;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Each of the five views registered in initViews matches one branch below, and that branch
        // sets both values.
        String pageName = "";
        int typeResId = 0;
        if (id == R.id.tv_soft) {
            pageName = "软件操作";
            typeResId = R.array.dh__feedback_soft;
        } else if (id == R.id.tv_server) {
            pageName = "服务时间";
            typeResId = R.array.dh__feedback_time;
        } else if (id == R.id.tv_attitude) {
            pageName = "服务态度";
            typeResId = R.array.dh__feedback_attitude;
        } else if (id == R.id.tv_quality) {
            pageName = "服务质量";
            typeResId = R.array.dh__feedback_quality;
        } else if (id == R.id.tv_price) {
            pageName = "服务价格";
            typeResId = R.array.dh__feedback_price;
        }
        // The label travels as the "name" extra and becomes the submitted operation type and
        // analytics page name. The array id travels as the "type" extra and selects the checkable
        // reasons.
        FeedbackActivity.start(getActivity(), typeResId, pageName, 32769);
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("意见反馈页面");
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("意见反馈页面");
    }
}
