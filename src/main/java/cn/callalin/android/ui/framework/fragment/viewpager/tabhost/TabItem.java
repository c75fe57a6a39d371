/*
 * Pager delegate that pairs a Fragment class and its argument Bundle with a tab descriptor.
 * TabAdapter reads the tab by position and matches it by id. The tab may be null, which TabAdapter
 * tolerates.
 */
package cn.callalin.android.ui.framework.fragment.viewpager.tabhost;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import cn.callalin.android.ui.framework.fragment.viewpager.FragmentDelegate;
import cn.callalin.android.ui.framework.widget.tab.PagerSlidingTabStrip;

public class TabItem extends FragmentDelegate {

    private PagerSlidingTabStrip.Tab tab;

    public TabItem(PagerSlidingTabStrip.Tab tab, Class<? extends Fragment> fragmentClass, Bundle bundle) {
        super(fragmentClass, bundle);
        this.tab = tab;
    }

    public PagerSlidingTabStrip.Tab getTab() {
        return tab;
    }
}
