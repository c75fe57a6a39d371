/*
 * Shows one fragment at a time inside a FrameLayout, with no paging. setCurrentItem swaps the
 * displayed fragment through the FragmentTabAdapter, then tells every registered
 * PageSelectListener. The adapter must be set before the first setCurrentItem, because selectItem
 * calls it without a null check. currentIndex and currentFragment together record what is on
 * screen.
 */
package cn.callalin.android.ui.framework.widget.tab.container;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import cn.callalin.android.ui.framework.fragment.viewpager.tabhost.adapter.FragmentTabAdapter;
import cn.callalin.android.ui.framework.widget.tab.TabContainer;
import cn.callalin.android.ui.framework.widget.tab.listener.PageSelectListener;

import java.util.HashSet;
import java.util.Set;

/**
 * 空的PagerContainer，意味着不使用ViewPager作为容器，即始终只显示一个Fragment。
 */
public class FakePagerContainer extends FrameLayout implements TabContainer<PageSelectListener> {

    /**
     * A HashSet, so adding the same listener twice keeps one entry. It is locked both when adding
     * and when iterating.
     */
    private final Set<PageSelectListener> listeners = new HashSet<PageSelectListener>();
    private FragmentTabAdapter adapter;
    /**
     * Stays null until the first selection. This lets setCurrentItem tell "never shown" apart from
     * "index unchanged".
     */
    private Fragment currentFragment;
    private int currentIndex = 0;

    public FakePagerContainer(Context context) {
        super(context);
    }

    public FakePagerContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setAdapter(PagerAdapter adapter) {
        // Any adapter that is not a FragmentTabAdapter fails this cast with a ClassCastException.
        this.adapter = (FragmentTabAdapter) adapter;
    }

    @Override
    public FragmentTabAdapter getAdapter() {
        return adapter;
    }

    @Override
    public int getCurrentItem() {
        return currentIndex;
    }

    @Override
    public void setCurrentItem(int index) {
        // Example: the first setCurrentItem(0) still loads, even though currentIndex already
        // starts at 0, because currentFragment is null. A second setCurrentItem(0) does nothing
        // and fires no listener.
        if (currentFragment == null || currentIndex != index) { // 当前index未初始化，或者需要切换index，进行刷新
            selectItem(index);
            synchronized (listeners) {
                for (PageSelectListener listener : listeners) {
                    listener.onPageSelected(index);
                }
            }
        }
    }

    @Override
    public void setCurrentItemSmooth(int index, boolean smoothScroll) {
        // smoothScroll is ignored because there is nothing to scroll.
        setCurrentItem(index);
    }

    public void addListener(PageSelectListener listener) {
        if (listener != null) {
            synchronized (listeners) {
                listeners.add(listener);
            }
        }
    }

    /**
     * Follows the PagerAdapter transaction order: startUpdate, create the new fragment, destroy
     * the previous one, mark the new one primary, finishUpdate. The new fragment is created before
     * the old one is removed.
     */
    private void selectItem(int index) {
        Fragment preFragment = currentFragment;
        currentIndex = index;
        adapter.startUpdate(this);
        currentFragment = adapter.instantiateFragment(this, currentIndex);
        if (preFragment != null) { // 先前有Fragment，把它销毁掉
            adapter.destroyItem(this, currentIndex, preFragment);
        }
        adapter.setPrimaryItem(this, currentIndex, currentFragment);
        adapter.finishUpdate(this);
    }

    @Override
    public View getView() {
        // The container itself is the view hosting the fragment.
        return this;
    }
}
