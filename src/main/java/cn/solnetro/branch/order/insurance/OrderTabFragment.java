/*
 * Hosts the order tabs, one OrderListFragment per status with the tab index passed as its status
 * argument. A local broadcast can carry an index, which is passed to setPageArguments; the
 * receiver is registered in initViews and unregistered in onDestroy.
 */
package cn.solnetro.branch.order.insurance;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import cn.callalin.android.ui.framework.fragment.viewpager.tabhost.TabFragment;
import cn.callalin.android.ui.framework.fragment.viewpager.tabhost.TabItem;
import cn.callalin.android.ui.framework.widget.tab.PagerSlidingTabStrip;
import cn.solnetro.base.common.helper.BroadcastHelper;
import cn.solnetro.branch.R;

import java.util.ArrayList;
import java.util.List;

public class OrderTabFragment extends TabFragment {

    /**
     * The array index of each title is the status passed to its tab's list, so the order here must
     * match the status values OrderListFragment checks (3 is completed).
     */
    public static final String[] TAB_TITLES = {"全部", "服务中", "待付款", "已完成", "已取消"};
    private BroadcastReceiver statusReceiver;

    @Override
    protected void initViews(View view, Bundle savedInstanceState) {
        super.initViews(view, savedInstanceState);
        setPagerVisible(true);
        statusReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
             // -1 stands for a missing "index" extra and is ignored, so only broadcasts that carry
             // an index are acted on.
             int status =  intent.getIntExtra("index",-1);
                if(status!=-1){
                    setPageArguments(status, null);
                }
            }
        };
        BroadcastHelper.getManager().registerReceiver(statusReceiver, "cn.solnetro.branch.SELECT");
    }

    @Override
    protected List<TabItem> getDelegates() {
        ArrayList<TabItem> list = new ArrayList<>();
        // Each tab's id is its index as a string, and its arguments hold only "status".
        for (int i = 0; i < TAB_TITLES.length; i++) {
            Bundle args = new Bundle();
            args.putInt("status", i);
            list.add(new TabItem(new PagerSlidingTabStrip.Tab("" +i, TAB_TITLES[i]), OrderListFragment.class, args));
        }
        return list;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        BroadcastHelper.getManager().unregister(statusReceiver);

    }

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_main_order;
    }
}
