package cn.solnetro.branch.rush.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import cn.callalin.android.ui.framework.activity.BaseTitleActivity;
import cn.solnetro.branch.R;
import cn.solnetro.branch.rush.fragment.OrderDetailFragment;
import cn.solnetro.branch.rush.fragment.OrderDetailFragment2;

/**
 * One detection order. "status" 1 is an order in service (OrderDetailFragment2: cars, reports,
 * finish); any other value shows the order's detail and flow (OrderDetailFragment). "id" is the
 * order id.
 */
public class TestOrderDetail extends BaseTitleActivity {

    public static void start(Activity activity, int status, String orderId) {
        Intent intent = new Intent(activity, TestOrderDetail.class);
        intent.putExtra("status", status);
        intent.putExtra("id", orderId);
        activity.startActivity(intent);
    }

    private boolean inService() {
        return getIntent().getIntExtra("status", 0) == 1;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            String orderId = getIntent().getStringExtra("id");
            Fragment fragment = inService() ? OrderDetailFragment2.newInstance(orderId)
                    : OrderDetailFragment.newInstance(orderId);
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.ui_framework__fragment_container, fragment).commit();
        }
    }

    @Override
    protected String getPageTitle() {
        return inService() ? "服务中" : "订单详情";
    }
}
