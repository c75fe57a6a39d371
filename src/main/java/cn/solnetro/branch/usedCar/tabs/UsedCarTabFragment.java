/*
 * Builds the four tabs of a used-car section, in this order: sell car, enquiry, quotation and
 * order. Each tab is a TabItem holding a label, a fragment class and an optional argument Bundle.
 * Both list screens use the type "used car" (二手车) and an integer status. The enquiry and quotation
 * tabs share EnquiryListFragment and differ only by status, 0 versus 2.
 */
package cn.solnetro.branch.usedCar.tabs;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

import cn.callalin.android.ui.framework.fragment.viewpager.tabhost.TabItem;
import cn.callalin.android.ui.framework.fragment.viewpager.tabhost.TabFragment;
import cn.callalin.android.ui.framework.widget.tab.PagerSlidingTabStrip;
import cn.solnetro.branch.R;
import cn.solnetro.branch.enquiry.fragment.EnquiryListFragment;
import cn.solnetro.branch.insurance.UsedCarEnquiryFragment;
import cn.solnetro.branch.order.insurance.OrderListFragment;

import java.util.ArrayList;
import java.util.List;

public class UsedCarTabFragment extends TabFragment {
    @Override
    protected List<TabItem> getDelegates() {
        List<TabItem> listTabItem = new ArrayList<>();
        try {
            // The class is looked up by its own name and narrowed with asSubclass. If either step
            // throws, the exception is only printed, so the sell tab is left out and the other
            // three tabs are still built.
            Class<? extends Fragment> clazz = Class.forName(UsedCarEnquiryFragment.class.getName()).asSubclass(Fragment.class);
            // The sell tab gets no argument Bundle, unlike the list tabs.
            TabItem tabItem = new TabItem(new PagerSlidingTabStrip.Tab("", "卖车"), clazz, null);
            listTabItem.add(tabItem);
        } catch (Exception e) {
            e.printStackTrace();
        }

        Bundle args = new Bundle();
        args.putInt("status", 0);
        args.putString("type", "二手车");
        TabItem tabItemEnquiry = new TabItem(new PagerSlidingTabStrip.Tab("", "询价"), EnquiryListFragment.class, args);
        listTabItem.add(tabItemEnquiry);

        Bundle args1 = new Bundle();
        args1.putInt("status", 2);
        args1.putString("type", "二手车");
        TabItem tabItemQuotation = new TabItem(new PagerSlidingTabStrip.Tab("", "报价"), EnquiryListFragment.class, args1);
        listTabItem.add(tabItemQuotation);

        Bundle args2 = new Bundle();
        args2.putInt("status", -1);
        args2.putString("type", "二手车");
        // The order tab uses status -1 with OrderListFragment.
        TabItem tabItemOrder = new TabItem(new PagerSlidingTabStrip.Tab("", "订单"), OrderListFragment.class, args2);

        listTabItem.add(tabItemOrder);
        return listTabItem;
    }

    @Override
    protected void initViews(View rootView, Bundle savedInstanceState) {
        super.initViews(rootView, savedInstanceState);
        // The pager is made visible only after the base class has set up the views.
        this.setPagerVisible(true);
    }

    @Override
    public String getStatName() {
        return null;
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_common_tab;
    }
}
