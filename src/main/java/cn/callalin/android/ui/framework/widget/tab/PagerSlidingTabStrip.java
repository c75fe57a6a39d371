package cn.callalin.android.ui.framework.widget.tab;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import cn.callalin.android.ui.framework.fragment.viewpager.tabhost.bubble.BubbleView;
import cn.callalin.android.ui.framework.widget.tab.container.FakePagerContainer;
import cn.callalin.android.ui.framework.widget.tab.container.ViewPagerContainer;
import cn.callalin.android.ui.framework.widget.tab.listener.PageScrollListener;
import cn.callalin.android.ui.framework.widget.tab.listener.PageSelectListener;

import java.io.Serializable;

/**
 * 分页上方的标签栏：每页一个文字标签（标签来自 adapter 的 {@link TabProvider}，否则用页标题），
 * 选中的标签下画一条指示线。点击标签先交给 Interceptor 与 OnTabClickListener，再切到该页。
 */
public class PagerSlidingTabStrip extends HorizontalScrollView {

    private static final int TEXT_COLOR = 0xff666666;
    private static final int SELECTED_TEXT_COLOR = 0xffff6a00;

    private final LinearLayout tabsContainer;
    private final Paint indicatorPaint = new Paint();
    private final int indicatorHeight;
    private final int tabPadding;

    private TabContainer container;
    private PagerAdapter registeredAdapter;
    private int selectedIndex = -1;

    private OnTabSelectChangeListener onTabSelectChangeListener;
    private OnTabClickListener onTabClickListener;
    private Interceptor interceptor;

    private final DataSetObserver adapterObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            notifyDataSetChanged();
        }
    };

    public PagerSlidingTabStrip(Context context) {
        this(context, null);
    }

    public PagerSlidingTabStrip(Context context, AttributeSet attrs) {
        super(context, attrs);
        setFillViewport(true);
        setWillNotDraw(false);
        setHorizontalScrollBarEnabled(false);
        tabsContainer = new LinearLayout(context);
        tabsContainer.setOrientation(LinearLayout.HORIZONTAL);
        addView(tabsContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        indicatorHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2, getResources().getDisplayMetrics());
        tabPadding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, getResources().getDisplayMetrics());
        indicatorPaint.setColor(SELECTED_TEXT_COLOR);
        indicatorPaint.setStyle(Paint.Style.FILL);
    }

    /**
     * 绑定分页容器并按其 adapter 生成标签；容器的页面切换会同步到选中的标签
     */
    public void setViewPager(TabContainer container) {
        boolean sameContainer = this.container == container;
        this.container = container;
        PagerAdapter adapter = container.getAdapter();
        if (adapter == null) {
            throw new IllegalStateException("TabContainer does not have adapter instance.");
        }
        if (registeredAdapter != null) {
            registeredAdapter.unregisterDataSetObserver(adapterObserver);
        }
        adapter.registerDataSetObserver(adapterObserver);
        registeredAdapter = adapter;
        if (!sameContainer && container instanceof ViewPagerContainer) {
            ((ViewPagerContainer) container).addListener(new PageScrollListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                }

                @Override
                public void onPageScrollStateChanged(int state) {
                }

                @Override
                public void onPageSelected(int index) {
                    selectTab(index);
                }
            });
        } else if (!sameContainer && container instanceof FakePagerContainer) {
            ((FakePagerContainer) container).addListener(new PageSelectListener() {
                @Override
                public void onPageSelected(int index) {
                    selectTab(index);
                }
            });
        }
        notifyDataSetChanged();
    }

    /**
     * 按 adapter 重建全部标签
     */
    public void notifyDataSetChanged() {
        if (container == null || container.getAdapter() == null) {
            return;
        }
        tabsContainer.removeAllViews();
        PagerAdapter adapter = container.getAdapter();
        int count = adapter.getCount();
        for (int i = 0; i < count; i++) {
            Tab tab = null;
            if (adapter instanceof TabProvider) {
                tab = ((TabProvider) adapter).getTab(i);
            }
            if (tab == null) {
                CharSequence title = adapter.getPageTitle(i);
                tab = new Tab(String.valueOf(i), title == null ? "" : title.toString());
            }
            addTab(i, tab);
        }
        selectedIndex = -1;
        selectTab(container.getCurrentItem());
    }

    private void addTab(final int index, Tab tab) {
        BubbleView tabView = new BubbleView(getContext());
        tabView.setText(tab.getText());
        tabView.setTextColor(TEXT_COLOR);
        tabView.setTag(tab);
        tabView.setPadding(tabPadding, 0, tabPadding, 0);
        tabView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (interceptor != null) {
                    interceptor.intercept(index, v);
                }
                if (onTabClickListener != null) {
                    onTabClickListener.onTabClick(index, v);
                }
                if (container != null) {
                    container.setCurrentItem(index);
                }
                selectTab(index);
            }
        });
        tabsContainer.addView(tabView, new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1.0f));
    }

    private void selectTab(int index) {
        if (index == selectedIndex || index < 0 || index >= tabsContainer.getChildCount()) {
            return;
        }
        int previous = selectedIndex;
        selectedIndex = index;
        if (previous >= 0 && previous < tabsContainer.getChildCount()) {
            View old = tabsContainer.getChildAt(previous);
            old.setSelected(false);
            ((BubbleView) old).setTextColor(TEXT_COLOR);
            if (onTabSelectChangeListener != null) {
                onTabSelectChangeListener.onTabSelectChange(previous, old, false);
            }
        }
        View current = tabsContainer.getChildAt(index);
        current.setSelected(true);
        ((BubbleView) current).setTextColor(SELECTED_TEXT_COLOR);
        if (onTabSelectChangeListener != null) {
            onTabSelectChangeListener.onTabSelectChange(index, current, true);
        }
        smoothScrollTo(Math.max(0, current.getLeft() - tabPadding), 0);
        invalidate();
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    public View getTabView(int index) {
        return tabsContainer.getChildAt(index);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (selectedIndex < 0 || selectedIndex >= tabsContainer.getChildCount()) {
            return;
        }
        View tab = tabsContainer.getChildAt(selectedIndex);
        int height = getHeight();
        canvas.drawRect(tab.getLeft(), height - indicatorHeight, tab.getRight(), height, indicatorPaint);
    }

    public void setOnTabSelectChangeListener(OnTabSelectChangeListener listener) {
        this.onTabSelectChangeListener = listener;
    }

    public void setOnTabClickListener(OnTabClickListener listener) {
        this.onTabClickListener = listener;
    }

    public void setInterceptor(Interceptor interceptor) {
        this.interceptor = interceptor;
    }

    /**
     * 一个标签：id 用于按 key 查找页（TabAdapter.findPositionByTag），text 为显示的文字
     */
    public static class Tab implements Serializable {
        private final String id;
        private final String text;

        public Tab(String id, String text) {
            this.id = id;
            this.text = text;
        }

        public String getId() {
            return id;
        }

        public String getText() {
            return text;
        }
    }

    /**
     * adapter 实现它来给每页提供标签
     */
    public interface TabProvider {
        Tab getTab(int position);
    }

    public interface OnTabSelectChangeListener {
        void onTabSelectChange(int index, View view, boolean isSelect);
    }

    public interface OnTabClickListener {
        void onTabClick(int index, View view);
    }

    /**
     * 标签被点击、切页之前调用
     */
    public interface Interceptor {
        void intercept(int index, View view);
    }
}
