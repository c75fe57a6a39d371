/*
 * Base fragment for a pager with a tab strip. It inflates the common tab layout and uses a
 * TabAdapter. It routes the strip's select, intercept and click callbacks to overridable hooks
 * before binding the strip to the pager. initLoad picks the starting page by looking up getTabKey
 * through findPositionByTag and falls back to page 0. By default a tab selection plays the bubble
 * animation, and each intercept event is forwarded to every interceptor in a locked set.
 */
package cn.callalin.android.ui.framework.fragment.viewpager.tabhost;

import android.os.Bundle;
import android.view.View;

import cn.callalin.android.framework.core.R;
import cn.callalin.android.core.utils.ListUtils;
import cn.callalin.android.ui.framework.fragment.viewpager.DelegatePagerAdapter;
import cn.callalin.android.ui.framework.fragment.viewpager.ViewPagerFragment;
import cn.callalin.android.ui.framework.fragment.viewpager.tabhost.bubble.BubbleTabAnimator;
import cn.callalin.android.ui.framework.widget.tab.PagerSlidingTabStrip;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public abstract class TabFragment extends ViewPagerFragment {

    /**
     * Assigned in initViews and null until it runs.
     */
    protected PagerSlidingTabStrip tabStrip;

    /**
     * Guarded by its own monitor. dispatchTabIntercept holds that lock while it iterates.
     */
    private final Set<PagerSlidingTabStrip.Interceptor> interceptors = new HashSet<>();

    @Override
    protected int getLayoutResId() {
        return R.layout.ui_framework__fragment_common_tab;
    }

    @Override
    protected DelegatePagerAdapter createAdapter() {
        return new TabAdapter(
                getActivity(),
                getChildFragmentManager()
        );
    }

    /**
     * The anonymous listeners only call the protected hooks below. Subclasses change tab behaviour
     * by overriding those hooks, not by registering on the strip again.
     */
    @Override
    protected void initViews(View mainView, Bundle savedInstanceState) {
        super.initViews(mainView, savedInstanceState);

        tabStrip = (PagerSlidingTabStrip) mainView.findViewById(R.id.tabs);
        tabStrip.setOnTabSelectChangeListener(new PagerSlidingTabStrip.OnTabSelectChangeListener() {
            @Override
            public void onTabSelectChange(int index, View view, boolean isSelect) {
                onTabSelectChanged(index, view, isSelect);
            }
        });
        tabStrip.setInterceptor(new PagerSlidingTabStrip.Interceptor() {
            @Override
            public void intercept(int index, View view) {
                dispatchTabIntercept(index, view);
            }
        });
        tabStrip.setOnTabClickListener(new PagerSlidingTabStrip.OnTabClickListener() {
            @Override
            public void onTabClick(int index, View view) {
                TabFragment.this.onTabClick(index, view);
            }
        });
        tabStrip.setViewPager(pagerContainer);
    }

    protected String getTabKey() {
        return "";
    }

    @Override
    protected int initLoad() {
        // A negative lookup result falls back to page 0. For example, a key matching the third
        // tab's id returns 2. Without an adapter the lookup is skipped.
        if (getTabKey() != null && pagerAdapter != null) {
            int index = findPositionByTag(getTabKey());
            if (index >= 0) {
                return index;
            }
        }

        return 0;
    }

    /**
     * 子类可以覆盖的初始化 position 规则
     */
    protected int findPositionByTag(String key) {
        // An adapter that is not a TabAdapter yields 0, which initLoad accepts as the start page.
        // A TabAdapter yields -1 when nothing matches.
        if (pagerAdapter instanceof TabAdapter) {
            return ((TabAdapter) pagerAdapter).findPositionByTag(key);
        }
        return 0;
    }

    protected void onTabClick(int index, View view) {
    }

    /**
     * An override that does not call super drops the bubble animation.
     */
    protected void onTabSelectChanged(int index, View view, boolean isSelect) {
        BubbleTabAnimator.playTabAnimation(index, view, isSelect);
    }

    /**
     * The strip holds a single interceptor, and this method forwards each of its events to all
     * registered interceptors in turn.
     */
    private void dispatchTabIntercept(int index, View view) {
        synchronized (interceptors) {
            if (!ListUtils.isEmpty(interceptors)) {
                for (PagerSlidingTabStrip.Interceptor i : interceptors) {
                    i.intercept(index, view);
                }
            }
        }
    }

    abstract protected List<TabItem> getDelegates();

}
