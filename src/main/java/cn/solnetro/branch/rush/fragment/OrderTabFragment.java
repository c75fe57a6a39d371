/*
 * Hosts the order list as four tabs, one OrderListFragment per title in TAB_TITLES, each given its
 * position as the "tab" argument. A receiver for "cn.solnetro.branch.SELECT" passes a received
 * index to setPageArguments and is unregistered in onDestroy.
 */
package cn.solnetro.branch.rush.fragment;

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

/**
 * 功能：订单列表Tab
 */
public class OrderTabFragment extends TabFragment {
    private BroadcastReceiver selectReceiver;
    /**
     * The array position is both the "tab" argument and the tab id string, so reordering the
     * titles changes which orders each tab loads.
     */
    public static final String[] TAB_TITLES = {"全部", "服务中", "已完成", "已取消"};
    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_main_order;
    }

    @Override
    protected void initViews(View container, Bundle savedInstanceState) {
        super.initViews(container, savedInstanceState);
        setPagerVisible(true);
        selectReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // -1 means no index was sent, and such a "cn.solnetro.branch.SELECT" broadcast is
                // ignored.
                int index = intent.getIntExtra("index", -1);
                if (index != -1) {
                    setPageArguments(index, null);
                }
            }
        };
        BroadcastHelper.getManager().registerReceiver(selectReceiver, "cn.solnetro.branch.SELECT");
    }

    @Override
    protected List<TabItem> getDelegates() {
        List<TabItem> items = new ArrayList<>();

        for (int i = 0; i < TAB_TITLES.length; i++) {
            Bundle args = new Bundle();
            args.putInt("tab", i);
            // For i = 2, this gives tab id "2", the title "已完成" and a "tab" argument of 2.
            items.add(new TabItem(new PagerSlidingTabStrip.Tab("" + i, TAB_TITLES[i]), OrderListFragment.class, args));
        }

        return items;
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Matches the registration in initViews.
        BroadcastHelper.getManager().unregister(selectReceiver);
    }
}
