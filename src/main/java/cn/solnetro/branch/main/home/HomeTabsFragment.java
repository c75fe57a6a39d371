/*
 * Hosts the home screen as two swipeable tabs, the first showing RushOrderFragment and the second
 * MainServiceFragment, in the order getDelegates returns them. initViews wires the header's
 * personal-center and message buttons to open their activities and record click events. onResume
 * reacts to a one-shot request that NewMainActivity leaves in a static field.
 */
package cn.solnetro.branch.main.home;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;

import cn.callalin.android.ui.framework.fragment.viewpager.tabhost.TabItem;
import cn.callalin.android.ui.framework.widget.tab.PagerSlidingTabStrip;
import cn.solnetro.base.common.helper.ClickTracker;
import cn.solnetro.branch.R;
import cn.solnetro.branch.common.EventTracker;
import cn.solnetro.branch.main.activity.MessageActivity;
import cn.solnetro.branch.main.activity.MineCenterActivity;
import cn.solnetro.branch.main.activity.NewMainActivity;

import java.util.ArrayList;
import java.util.List;

public class HomeTabsFragment extends cn.callalin.android.ui.framework.fragment.viewpager.tabhost.TabFragment {
    @Override
    protected List<TabItem> getDelegates() {
        // List order sets tab order: index 0 is the diagnosis tab backed by RushOrderFragment, and
        // index 1 is the service tab backed by MainServiceFragment; neither tab gets arguments.
        List<TabItem> delegates = new ArrayList<TabItem>();
        PagerSlidingTabStrip.Tab firstTab = new PagerSlidingTabStrip.Tab("诊断", "诊断");
        delegates.add(new TabItem(firstTab, RushOrderFragment.class, null));
        PagerSlidingTabStrip.Tab secondTab = new PagerSlidingTabStrip.Tab("服务", "服务");
        delegates.add(new TabItem(secondTab, MainServiceFragment.class, null));
        return delegates;
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_mian_home;
    }

    @Override
    protected void initViews(View contentView, Bundle savedInstanceState) {
        super.initViews(contentView, savedInstanceState);
        // Keeps the soft keyboard hidden while this screen is shown.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        // Both header buttons start an activity from the host activity and record a click event
        // with value 1; the personal-center button also calls ClickTracker.
        getContentView().findViewById(R.id.mine_center).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), MineCenterActivity.class);
                getActivity().startActivity(intent);
                ClickTracker.trackPersonalCenter();
                EventTracker.trackEvent(getActivity(),"ClickPersonalCenter", "点击个人中心按钮", 1);
            }
        });
        getContentView().findViewById(R.id.message).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), MessageActivity.class);
                getActivity().startActivity(intent);
                EventTracker.trackEvent(getActivity(),"ClickNews", "点击消息按钮", 1);
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // A non-empty homeTabRequest is a one-shot request from NewMainActivity; 0 is the position
        // of the first delegate listed in getDelegates().
        if (!TextUtils.isEmpty(NewMainActivity.homeTabRequest)) {
            // Called with position 0 and no arguments before the request field is cleared, so a
            // single request is acted on once.
            setPageArguments(0, null);
            NewMainActivity.homeTabRequest = null;
        }
    }
}
