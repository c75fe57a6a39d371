/*
 * Screen titled "询价" that reuses the main layout inside the base title container, hides its bottom
 * bar and shows the enquiry tab fragment in the content area, reporting visits to Umeng under one
 * page name.
 */
package cn.solnetro.branch.main.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;

import cn.callalin.android.ui.framework.activity.BaseTitleActivity;
import cn.solnetro.branch.R;
import cn.solnetro.branch.enquiry.fragment.EnquiryTabFragment;

import com.umeng.analytics.MobclickAgent;

/**
 * 询价界面
 */
public class EnquiryActivity extends BaseTitleActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The activity_main layout is inflated into the base class's fragment container, so its
        // ids such as fl_main_content can be looked up here.
        FrameLayout rootview = (FrameLayout) findViewById(R.id.ui_framework__fragment_container);
        View contentView = View.inflate(this, R.layout.activity_main, null);
        rootview.addView(contentView);

        getTitleShadow().setVisibility(View.GONE);

        // The bottom tab bar from that layout is hidden because this screen shows a single
        // fragment.
        findViewById(R.id.fl_main_bottom).setVisibility(View.GONE);

        // commitAllowingStateLoss lets the commit go through even after state has been saved, at
        // the cost of possibly losing it.
        getSupportFragmentManager().beginTransaction().replace(R.id.fl_main_content, new EnquiryTabFragment()).commitAllowingStateLoss();
    }

    @Override
    protected String getPageTitle() {
        return "询价";
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        // onPageStart here pairs with onPageEnd in onPause under the same name, so each visit is
        // counted as one page view.
        MobclickAgent.onPageStart("询价列表页面");
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
        MobclickAgent.onPageEnd("询价列表页面");
    }
}
