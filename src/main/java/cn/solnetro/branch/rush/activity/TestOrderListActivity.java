package cn.solnetro.branch.rush.activity;

import android.os.Bundle;

import cn.callalin.android.ui.framework.activity.BaseTitleActivity;
import cn.solnetro.branch.R;
import cn.solnetro.branch.rush.fragment.OrderTabFragment;

/**
 * 我的诊断: the broker's detection orders by tab (all, in service, finished, cancelled).
 */
public class TestOrderListActivity extends BaseTitleActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.ui_framework__fragment_container, new OrderTabFragment()).commit();
        }
    }

    @Override
    protected String getPageTitle() {
        return "我的诊断";
    }
}
