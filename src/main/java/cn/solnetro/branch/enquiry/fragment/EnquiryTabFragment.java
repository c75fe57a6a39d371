/*
 * Builds the enquiry tab host with the pager shown. It creates one EnquiryListFragment for each
 * entry in statusNames, passing that entry's status code as the status argument.
 */
package cn.solnetro.branch.enquiry.fragment;

import android.os.Bundle;
import android.util.SparseArray;
import android.view.View;

import cn.callalin.android.ui.framework.fragment.viewpager.tabhost.TabFragment;
import cn.callalin.android.ui.framework.fragment.viewpager.tabhost.TabItem;
import cn.callalin.android.ui.framework.widget.tab.PagerSlidingTabStrip;
import cn.solnetro.branch.R;

import java.util.ArrayList;
import java.util.List;

public class EnquiryTabFragment extends TabFragment {

    @Override
    protected void initViews(View view, Bundle savedInstanceState) {
        super.initViews(view, savedInstanceState);
        setPagerVisible(true);
    }

    @Override
    protected List<TabItem> getDelegates() {
        List<TabItem> delegates = new ArrayList<>();
        // SparseArray iterates its keys in ascending order, so the tabs run -1, 0, 2, 4 (全部, 待报价,
        // 已报价, 已取消) regardless of the put order below. Tab ids are the positions "0" to "3".
        for (int i = 0; i < statusNames.size(); i++) {
            Bundle args = new Bundle();
            int status = statusNames.keyAt(i);
            args.putInt("status", status);
            delegates.add(new TabItem(
                    new PagerSlidingTabStrip.Tab(i + "", statusNames.get(status)),
                    EnquiryListFragment.class, args)
            );
        }
        return delegates;
    }

    // 询价状态 -> 标签名
    private static final SparseArray<String> statusNames = new SparseArray<>();

    static {
        // -1 is the code for the all-statuses tab; EnquiryListFragment forwards it unchanged to
        // EnquiryApi.
        statusNames.put(-1, "全部");
        statusNames.put(2, "已报价");
        statusNames.put(0, "待报价");
        statusNames.put(4, "已取消");
    }

    @Override
    protected String getTabKey() {
        // The same text as the label of the -1 entry.
        return "全部";
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_main_enquiry_tab_host;
    }

    @Override
    public String getStatName() {
        return null;
    }
}
