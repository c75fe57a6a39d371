/*
 * Adapts a CommonViewPager to the TabContainer interface. Adapter and current-item calls are
 * passed straight to the pager. The pager's page-change events are relayed to every registered
 * PageScrollListener. The constructor registers a single OnPageChangeListener, so listeners added
 * later through addListener get events without registering anything on the pager.
 */
package cn.callalin.android.ui.framework.widget.tab.container;

import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import cn.callalin.android.ui.framework.view.commonview.CommonViewPager;
import cn.callalin.android.ui.framework.widget.tab.TabContainer;
import cn.callalin.android.ui.framework.widget.tab.listener.PageScrollListener;

import java.util.HashSet;
import java.util.Set;

public class ViewPagerContainer implements TabContainer<PageScrollListener> {

    private final CommonViewPager viewPager;
    /**
     * HashSet, so duplicate listeners are stored once. It is synchronized on itself both when
     * adding and while relaying events.
     */
    private final Set<PageScrollListener> listeners = new HashSet<PageScrollListener>();

    public ViewPagerContainer(CommonViewPager viewPager) {
        this.viewPager = viewPager;
        // One anonymous listener fans each of the three pager callbacks out to every
        // PageScrollListener in the set.
        this.viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                synchronized (listeners) {
                    for (PageScrollListener listener : listeners) {
                        listener.onPageScrolled(position, positionOffset, positionOffsetPixels);
                    }
                }
            }

            @Override
            public void onPageSelected(int position) {
                synchronized (listeners) {
                    for (PageScrollListener listener : listeners) {
                        listener.onPageSelected(position);
                    }
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                synchronized (listeners) {
                    for (PageScrollListener listener : listeners) {
                        listener.onPageScrollStateChanged(state);
                    }
                }
            }
        });
    }

    @Override
    public void setAdapter(PagerAdapter adapter) {
        viewPager.setAdapter(adapter);
    }

    @Override
    public PagerAdapter getAdapter() {
        return viewPager.getAdapter();
    }

    @Override
    public int getCurrentItem() {
        return viewPager.getCurrentItem();
    }

    @Override
    public void setCurrentItem(int index) {
        // Uses the ViewPager one-argument overload, which chooses the animation itself.
        // setCurrentItemSmooth lets the caller decide.
        viewPager.setCurrentItem(index);
    }

    @Override
    public void setCurrentItemSmooth(int index, boolean smoothScroll) {
        viewPager.setCurrentItem(index, smoothScroll);
    }

    /**
     * A null listener is ignored rather than stored.
     */
    public void addListener(PageScrollListener listener) {
        if (listener != null) {
            synchronized (listeners) {
                listeners.add(listener);
            }
        }
    }

    @Override
    public View getView() {
        return viewPager;
    }

    /**
     * Typed accessor for callers needing CommonViewPager methods that getView's plain View hides.
     */
    public CommonViewPager getViewPager() {
        return viewPager;
    }
}
