package cn.solnetro.branch.main.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;

import cn.callalin.android.ui.framework.activity.BaseTitleActivity;
import cn.solnetro.branch.R;
import cn.solnetro.branch.order.insurance.OrderTabFragment;

import com.umeng.analytics.MobclickAgent;

/**
 * 我的订单: the broker's orders by status (OrderTabFragment), as EnquiryActivity hosts the
 * enquiries.
 */
public class OrderListActivity extends BaseTitleActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        FrameLayout rootview = (FrameLayout) findViewById(R.id.ui_framework__fragment_container);
        View contentView = View.inflate(this, R.layout.activity_main, null);
        rootview.addView(contentView);

        getTitleShadow().setVisibility(View.GONE);

        findViewById(R.id.fl_main_bottom).setVisibility(View.GONE);

        getSupportFragmentManager().beginTransaction().replace(R.id.fl_main_content, new OrderTabFragment()).commitAllowingStateLoss();
    }

    @Override
    protected String getPageTitle() {
        return "我的订单";
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
}
