/*
 * Hosts a set of child fragments in pages. initViews chooses a TabContainer, creates a
 * DelegatePagerAdapter over the child FragmentManager, fills it from getDelegates, and selects the
 * first page. Listeners on the container keep currentPosition and previousPosition up to date and
 * pass scroll states to the adapter. The LazyLoadFragment hooks onPrepareLoad and onLoadData turn
 * child loading off and on. The selected page is saved under "last_selected_item_pos" and chosen
 * again when the state is restored.
 */
package cn.callalin.android.ui.framework.fragment.viewpager;

import android.os.Bundle;
import android.support.annotation.CallSuper;
import android.support.v4.view.ViewPager;
import android.view.View;

import cn.callalin.android.core.utils.ListUtils;
import cn.callalin.android.framework.core.R;
import cn.callalin.android.ui.framework.fragment.LazyLoadFragment;
import cn.callalin.android.ui.framework.utils.ViewPagerUtils;
import cn.callalin.android.ui.framework.view.commonview.CommonViewPager;
import cn.callalin.android.ui.framework.widget.tab.TabContainer;
import cn.callalin.android.ui.framework.widget.tab.container.FakePagerContainer;
import cn.callalin.android.ui.framework.widget.tab.container.ViewPagerContainer;
import cn.callalin.android.ui.framework.widget.tab.listener.PageScrollListener;
import cn.callalin.android.ui.framework.widget.tab.listener.PageSelectListener;

import java.util.List;

public abstract class ViewPagerFragment extends LazyLoadFragment {

    protected TabContainer pagerContainer;
    protected DelegatePagerAdapter pagerAdapter;
    protected int currentPosition;
    protected int previousPosition;

    protected boolean dispatchEnabled = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The adapter turns each child page's menu on and off through setMenuVisibility.
        setHasOptionsMenu(true);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.ui_framework__fragment_common_view_pager;
    }

    /**
     * The page selected first when the arguments hold no saved position; getCurrentPosition also
     * returns it before a container exists.
     */
    protected int initLoad() {
        return 0;
    }

    /**
     * Returning null makes initViews use the layout's view_pager view.
     */
    protected TabContainer createPagerContainer() {
        return null;
    }

    protected DelegatePagerAdapter createAdapter() {
        return new DelegatePagerAdapter(getActivity(), getChildFragmentManager());
    }

    /**
     * This hook and onLoadData both use pagerAdapter, which only initViews assigns.
     */
    @Override
    protected void onPrepareLoad() {
        // 先禁止 子Fragment 加载数据
        pagerAdapter.updateVisibility(false, currentPosition);
    }

    protected abstract List<? extends FragmentDelegate> getDelegates();

    @Override
    protected void onLoadData() {
        // 放开 子Fragment 加载数据
        pagerAdapter.updateVisibility(true, currentPosition);
    }

    @CallSuper
    @Override
    protected void initViews(View rootView, Bundle savedInstanceState) {
        // createPagerContainer is called twice, and the second result is the one kept.
        if (createPagerContainer() != null) {
            pagerContainer = createPagerContainer();
        } else {
            View view = rootView.findViewById(R.id.view_pager);
            // A CommonViewPager is wrapped; any other view must itself be a TabContainer, or the
            // cast fails.
            if (view instanceof CommonViewPager) {
                pagerContainer = new ViewPagerContainer((CommonViewPager) view);
            } else {
                pagerContainer = (TabContainer) view;
            }
        }
        pagerAdapter = createAdapter();
        // Set before any delegates are added, so the first destroyItem already uses it.
        pagerAdapter.setSaveStateEnabled(isSaveStateEnabled());

        List<? extends FragmentDelegate> delegates = getDelegates();
        pagerContainer.setAdapter(pagerAdapter);
        // The scroller is injected only for a ViewPagerContainer, whose view is cast to ViewPager.
        if (isTabBarEnabled() && pagerContainer instanceof ViewPagerContainer) {
            ViewPagerUtils.injectScroller(getActivity(), (ViewPager) pagerContainer.getView());
        }
        // With no delegates, the adapter stays empty and no page is selected, but the listeners
        // are still registered.
        if (!ListUtils.isEmpty(delegates)) {
            pagerAdapter.setDelegates(getDelegates());
            //默认页面加载
            currentPosition = initLoad();
            previousPosition = currentPosition;
            //tab视图选中页面
            if (getArguments() != null && getArguments().containsKey("last_selected_item_pos")) {
                updatePosition(getArguments().getInt("last_selected_item_pos"));
                pagerContainer.setCurrentItemSmooth(currentPosition, false);
            } else {
                pagerContainer.setCurrentItem(currentPosition);
            }
        }
        // 注册listener
        if (pagerContainer instanceof FakePagerContainer) {
            ((FakePagerContainer) pagerContainer).addListener(pageSelectListener);
        } else if (pagerContainer instanceof ViewPagerContainer) {
            ((ViewPagerContainer) pagerContainer).addListener(pageChangeListener);
        }
        //滑动控制级联
        setCanScroll(isScrollEnabled());
    }

    /**
     * Used for ViewPagerContainer. Scroll states reach selectPage through onPageChanged.
     * FakePagerContainer gets only the selection listener, so scrolling there never changes
     * visibility.
     */
    private PageScrollListener pageChangeListener = new PageScrollListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {
            ViewPagerFragment.this.updatePosition(position);
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            ViewPagerFragment.this.onPageChanged(state);
        }
    };

    private PageSelectListener pageSelectListener = new PageSelectListener() {
        @Override
        public void onPageSelected(int position) {
            ViewPagerFragment.this.updatePosition(position);
        }
    };

    /**
     * Sets the adapter's singleVisible flag, which takes effect on the next visibility change.
     */
    public void setPagerVisible(boolean pagerVisible) {
        pagerAdapter.setSingleVisible(pagerVisible);
    }

    /**
     * Merges the arguments and then jumps to the page without animation; updatePageArguments only
     * merges.
     */
    public void setPageArguments(int position, Bundle args) {
        pagerAdapter.updateArguments(position, args);
        pagerContainer.setCurrentItemSmooth(position, false);
    }

    public void updatePageArguments(int position, Bundle args) {
        pagerAdapter.updateArguments(position, args);
    }

    /**
     * Before initViews sets up the container, this falls back to initLoad.
     */
    public int getCurrentPosition() {
        return pagerContainer != null ? pagerContainer.getCurrentItem() : initLoad();
    }

    protected boolean isSaveStateEnabled() {
        return true;
    }

    protected boolean isScrollEnabled() {
        return true;
    }

    /**
     * 设置ViewPager是否可以滑动
     */
    public void setCanScroll(boolean canScroll) {
        if (pagerContainer instanceof ViewPagerContainer) {
            ((ViewPagerContainer) pagerContainer).getViewPager().setCanScroll(canScroll);
        }
    }

    protected boolean isTabBarEnabled() {
        return false;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        int currentPosition = getCurrentPosition();
        // onViewStateRestored reads this key back.
        outState.putInt("last_selected_item_pos", currentPosition);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        // The default of -1 means no position was saved. Otherwise the whole saved Bundle is
        // merged into that page's arguments, and the page is selected.
        if (savedInstanceState != null) {
            int lastSelectedItemPos = savedInstanceState.getInt("last_selected_item_pos", -1);
            if (lastSelectedItemPos != -1) {
                setPageArguments(lastSelectedItemPos, savedInstanceState);
            }
        }
        super.onViewStateRestored(savedInstanceState);
    }

    protected void updatePosition(int position) {
        // The current position moves into previousPosition, so each selection shifts the pair.
        previousPosition = this.currentPosition;
        this.currentPosition = position;
    }

    protected void onPageChanged(int state) {
        // Forwards the scroll state with the latest selected position; IDLE makes that page
        // visible.
        pagerAdapter.selectPage(state, currentPosition);
    }
}
