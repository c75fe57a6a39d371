/*
 * Builds the message screen as a two-tab pager: system notices from MessageListFragment and
 * personal messages from DhMessageFragment, each given a "status" bundle argument. initViews acts
 * once on a pending request left in MainActivity.pendingTab. onResume and onPause open and close a
 * "消息" page in MobclickAgent.
 */
package cn.solnetro.branch.message.fragment;

import android.os.Bundle;
import android.view.View;

import cn.callalin.android.ui.framework.fragment.viewpager.tabhost.TabItem;
import cn.callalin.android.ui.framework.widget.tab.PagerSlidingTabStrip;
import cn.solnetro.branch.R;
import cn.solnetro.branch.main.activity.MainActivity;

import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * 消息
 */
public class MessageTabFragment extends cn.callalin.android.ui.framework.fragment.viewpager.tabhost.TabFragment {

    /**
     * This order must match the tabs built in getDelegates(): index 0 is system notices and index 1 is
     * personal messages.
     */
    public static final String[] TITLES = new String[]{
            "系统通知",
            "个人消息"
    };

    @Override
    protected void initViews(View rootView, Bundle savedInstanceState) {
        super.initViews(rootView, savedInstanceState);
        setPagerVisible(true);
        // Any value other than -1 leads to the same call for index 1. Resetting it to -1 keeps the
        // request from applying again on a later initViews.
        if(MainActivity.pendingTab != -1){
            setPageArguments(1, null);
            MainActivity.pendingTab = -1;
        }
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_main_message;
    }

    @Override
    public String getStatName() {
        return null;
    }

    @Override
    protected List<TabItem> getDelegates() {
        ArrayList<TabItem> items = new ArrayList<>();
        Bundle infoArg = new Bundle();
        infoArg.putInt("status", 0);
        // The tab id "0", TITLES[0] and status 0 all mark the first position. The second tab uses
        // "1", TITLES[1] and status 1 in the same way.
        items.add(new TabItem(new PagerSlidingTabStrip.Tab("0", TITLES[0]),
                MessageListFragment.class,
                infoArg));
        Bundle noticeArg = new Bundle();
        noticeArg.putInt("status", 1);
        items.add(new TabItem(new PagerSlidingTabStrip.Tab("1", TITLES[1]),
                DhMessageFragment.class,
                noticeArg));


        return items;
    }

    @Override
    public void onResume() {
        super.onResume();
        // onPageEnd in onPause uses the same page name, so each visible span is opened and closed
        // under one name.
        MobclickAgent.onPageStart("消息");
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("消息");
    }
}
