/*
 * Pager adapter that serves tab descriptors to a PagerSlidingTabStrip from TabItem delegates and
 * maps a tab id back to its page. Both lookups index the inherited delegates list, so a tab's
 * position is its delegate's position in that list.
 */
package cn.callalin.android.ui.framework.fragment.viewpager.tabhost;

import android.content.Context;
import android.support.v4.app.FragmentManager;

import cn.callalin.android.core.utils.ListUtils;
import cn.callalin.android.core.utils.StringUtils;
import cn.callalin.android.ui.framework.fragment.viewpager.DelegatePagerAdapter;
import cn.callalin.android.ui.framework.fragment.viewpager.FragmentDelegate;
import cn.callalin.android.ui.framework.widget.tab.PagerSlidingTabStrip;

public class TabAdapter extends DelegatePagerAdapter
        implements PagerSlidingTabStrip.TabProvider {

    public TabAdapter(Context context, FragmentManager fm) {
        super(context, fm);
    }

    /**
     * Returns null rather than throwing when the list is empty, when the position is outside
     * 0..size-1, or when the delegate is not a TabItem.
     */
    @Override
    public PagerSlidingTabStrip.Tab getTab(int position) {
        if (ListUtils.isEmpty(delegates)) {
            return null;
        }

        if (position < 0 || position >= delegates.size()) {
            return null;
        }

        FragmentDelegate delegate = delegates.get(position);
        if (delegate instanceof TabItem) {
            return ((TabItem) delegate).getTab();
        }

        return null;
    }

    /**
     * Scans in order and returns the first index whose tab id equals key. For example, with ids
     * "home","me" and key "me" it returns 1. It returns -1 on an empty list, an empty key or no
     * match, and skips non-TabItem delegates and null tabs.
     */
    public int findPositionByTag(String key) {
        if (ListUtils.isEmpty(delegates) || StringUtils.isEmpty(key)) {
            return -1;
        }

        for (int i = 0; i < delegates.size(); i++) {
            FragmentDelegate delegate = delegates.get(i);
            if (delegate instanceof TabItem) {
                if (((TabItem) delegate).getTab() != null && key.equals(((TabItem) delegate).getTab().getId())) {
                    return i;
                }
            }
        }

        return -1;
    }

}
