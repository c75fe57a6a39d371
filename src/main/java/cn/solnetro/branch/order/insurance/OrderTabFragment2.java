/*
 * Shows four refund list tabs, each a RefundListFragment that receives its tab position as the
 * "status" argument. A local broadcast with the SELECT action carries an index that the receiver
 * passes to setPageArguments. The receiver is registered in initViews and unregistered in
 * onDestroy.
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

public class OrderTabFragment2 extends TabFragment {


    /**
     * Each title's position becomes that tab's status argument, from 0 for the first title to 3
     * for the last. Reordering the array changes what each list receives.
     */
    public static final String[] tabTitles = new String[]{"全部", "待退款", "已驳回", "退款完成"};

    private BroadcastReceiver orderReceiver;


    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_main_order;
    }

    @Override protected void initViews(View view, Bundle savedInstanceState) {
        super.initViews(view, savedInstanceState);
        setPagerVisible(true);

        // Switches to the tab whose index is sent with the broadcast
        orderReceiver = new BroadcastReceiver() {
            @Override public void onReceive(Context context, Intent intent) {
                // A broadcast without an "index" extra yields -1 and is ignored.
                int itemIndex = intent.getIntExtra("index", -1);
                if (itemIndex != -1) {
                    setPageArguments(itemIndex, null);
                }
            }
        };
        BroadcastHelper.getManager().registerReceiver(orderReceiver, "cn.solnetro.branch.SELECT");
    }

    @Override protected List<TabItem> getDelegates() {
        List<TabItem> items = new ArrayList<>();
        for (int index = 0; index < tabTitles.length; index++) {
            Bundle arguments = new Bundle();
            // The status passed to each list is its position, not a value derived from the title.
            arguments.putInt("status", index);
            items.add(new TabItem(new PagerSlidingTabStrip.Tab(String.valueOf(index), tabTitles[index]), RefundListFragment.class, arguments));
        }
        return items;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregistration uses the same receiver instance that initViews registered.
        BroadcastHelper.getManager().unregister(orderReceiver);
    }
}
