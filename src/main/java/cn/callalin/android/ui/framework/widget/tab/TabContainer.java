package cn.callalin.android.ui.framework.widget.tab;

import android.support.v4.view.PagerAdapter;
import android.view.View;

import cn.callalin.android.ui.framework.widget.tab.listener.PageSelectListener;

/**
 * 承载分页的容器：ViewPager（ViewPagerContainer）或只显示一页的 FakePagerContainer。
 * L 是容器能通知的页面监听器类型。
 */
public interface TabContainer<L extends PageSelectListener> {

    void setAdapter(PagerAdapter adapter);

    PagerAdapter getAdapter();

    int getCurrentItem();

    void setCurrentItem(int index);

    void setCurrentItemSmooth(int index, boolean smoothScroll);

    View getView();
}
