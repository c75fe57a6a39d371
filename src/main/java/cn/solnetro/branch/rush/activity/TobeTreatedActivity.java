package cn.solnetro.branch.rush.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

import cn.callalin.android.core.api.async.AsyncExecutor;
import cn.callalin.android.core.api.async.WeakTask;
import cn.callalin.android.core.ui.DialogUtils;
import cn.callalin.android.ui.framework.activity.BaseTitleActivity;
import cn.solnetro.branch.R;
import cn.solnetro.branch.rush.RushApi;
import cn.solnetro.branch.rush.RushOrderAdapter2;
import cn.solnetro.branch.rush.bean.RushOrderItemBean;

/**
 * 待处理: the broker's grabbed orders not yet finished. A row opens the screen for its status; an
 * enquiry raised from an order (result 33) closes this list too.
 */
public class TobeTreatedActivity extends BaseTitleActivity {

    private final List<RushOrderItemBean> orders = new ArrayList<>();
    private RushOrderAdapter2 adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        RecyclerView listView = new RecyclerView(this);
        listView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new RushOrderAdapter2(orders, this, 0);
        listView.setAdapter(adapter);
        ((FrameLayout) findViewById(R.id.ui_framework__fragment_container)).addView(listView);
    }

    @Override
    protected void onResume() {
        super.onResume();
        AsyncExecutor.execute(new PendingOrdersTask(this));
    }

    @Override
    protected String getPageTitle() {
        return "待处理";
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == 33) {
            setResult(33, data);
            finish();
        }
    }

    private void showOrders(List<RushOrderItemBean> result) {
        orders.clear();
        orders.addAll(result);
        adapter.notifyDataSetChanged();
        if (result.isEmpty()) {
            DialogUtils.postToast(this, "暂无待处理订单");
        }
    }

    private static final class PendingOrdersTask extends WeakTask {

        PendingOrdersTask(TobeTreatedActivity activity) {
            super(activity);
        }

        @Override
        public Object call() {
            return new RushApi().listPendingOrders();
        }

        @Override
        @SuppressWarnings("unchecked")
        public void onSuccess(Object data) {
            ((TobeTreatedActivity) getTarget()).showOrders((List<RushOrderItemBean>) data);
        }

        @Override
        public void onError(Exception e) {
            DialogUtils.postToast((TobeTreatedActivity) getTarget(), "获取待处理订单失败:" + e.getMessage());
        }
    }
}
