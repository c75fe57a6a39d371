/*
 * Adds the scroll-offset and scroll-state callbacks that a ViewPager reports to plain page
 * selection.
 */
package cn.callalin.android.ui.framework.widget.tab.listener;

/**
 * 页面滚动监听器
 */
public interface PageScrollListener extends PageSelectListener {

    void onPageScrolled(int position, float positionOffset, int positionOffsetPixels);

    void onPageScrollStateChanged(int state);
}
