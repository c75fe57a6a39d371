package cn.callalin.android.ui.framework.fragment;

import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import cn.callalin.android.framework.core.R;
import cn.callalin.android.ui.framework.card.ItemListAdapter;
import cn.callalin.android.ui.framework.fetcher.PageFetcher;
import cn.callalin.android.ui.framework.fetcher.page.PageModel;
import cn.callalin.android.ui.framework.fragment.viewpager.tabhost.TabFragment;
import cn.callalin.android.ui.framework.fragment.viewpager.tabhost.TabItem;
import cn.callalin.android.ui.framework.mvp.BaseModel;
import cn.callalin.android.ui.framework.widget.tab.PagerSlidingTabStrip;
import cn.solnetro.base.feedback.FeedbackActivity;
import cn.solnetro.base.feedback.FeedbackListActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The UI framework: a title screen of the app, a paged list that stops at its last page, and tabs.
 */
@RunWith(RobolectricTestRunner.class)
public class AsyncListFragmentTest {

    /** 23 rows served 10 a page, pages counted from 1. */
    static final List<Row> ROWS = new ArrayList<>();
    static final List<Integer> ASKED = Collections.synchronizedList(new ArrayList<Integer>());

    @Before
    public void setUp() {
        ROWS.clear();
        ASKED.clear();
        for (int i = 0; i < 23; i++) {
            ROWS.add(new Row("row " + i));
        }
    }

    @Test
    public void titleScreenShowsItsTitleAndContent() {
        FeedbackListActivity screen = Robolectric.buildActivity(FeedbackListActivity.class).setup().get();
        idle();
        assertEquals("意见反馈", ((TextView) screen.findViewById(R.id.ui_framework__common_title_view_title)).getText().toString());
        screen.findViewById(cn.solnetro.branch.R.id.tv_soft).performClick();
        assertEquals(FeedbackActivity.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void pagedListLoadsPagesUntilAShortOne() throws Exception {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        RowListFragment list = new RowListFragment();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, list).commitNow();
        // Each time the list shows its bottom the next page is asked for, until a short page ends it.
        long end = System.currentTimeMillis() + 10000;
        while (list.adapter.getCount() < 23 && System.currentTimeMillis() < end) {
            idle();
            if (list.getListView() != null && list.getListView().getAdapter() != null) {
                scrollToBottom(list);
            }
            Thread.sleep(20);
        }
        waitForRows(list, 23);
        assertEquals(View.GONE, list.bottomView.getBottomView().getVisibility());
        scrollToBottom(list);
        idle();
        Thread.sleep(200);
        idle();
        assertEquals(java.util.Arrays.asList(1, 2, 3), ASKED);
    }

    @Test
    public void tabStripSwitchesPages() throws Exception {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        TwoTabs tabs = new TwoTabs();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, tabs).commitNow();
        idle();
        PagerSlidingTabStrip strip = (PagerSlidingTabStrip) tabs.getContentView().findViewById(R.id.tabs);
        ViewGroup row = (ViewGroup) strip.getChildAt(0);
        assertEquals("第二页", ((TextView) row.getChildAt(1)).getText().toString());
        row.getChildAt(1).performClick();
        idle();
        assertEquals(1, tabs.getCurrentPosition());
        assertTrue(row.getChildAt(1).isSelected());
    }

    private static void scrollToBottom(RowListFragment list) {
        ListView listView = list.getListView();
        int total = listView.getAdapter().getCount();
        list.handleScroll(total - 1, 1, total);
    }

    private static void waitForRows(RowListFragment list, int rows) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            idle();
            if (list.adapter.getCount() == rows) {
                return;
            }
            Thread.sleep(20);
        }
        throw new AssertionError("rows: " + list.adapter.getCount() + ", expected " + rows);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static class Row implements BaseModel {
        final String name;

        Row(String name) {
            this.name = name;
        }
    }

    public static class RowListFragment extends AsyncListFragment<Row> {
        @Override
        protected PageFetcher<Row> createPageFetcher() {
            return new PageFetcher<Row>() {
                @Override
                protected List<Row> loadPage(PageModel pageModel) {
                    int page = pageModel.getPage();
                    ASKED.add(page);
                    int from = (page - 1) * 10;
                    return new ArrayList<>(ROWS.subList(Math.min(from, ROWS.size()), Math.min(from + 10, ROWS.size())));
                }
            };
        }

        @Override
        protected ItemListAdapter<Row> createAdapter() {
            return new ItemListAdapter<Row>() {
                @Override
                public View getView(int position, View convertView, ViewGroup parent) {
                    TextView view = new TextView(parent.getContext());
                    view.setText(getItem(position).name);
                    return view;
                }
            };
        }

        @Override
        protected PageModel.PageMode getPageMode() {
            return PageModel.PageMode.PAGE;
        }

        @Override
        protected int getStartPage() {
            return 1;
        }

        @Override
        protected int getPageSize() {
            return 10;
        }
    }

    public static class Page extends BaseFragment {
        @Override
        protected int getLayoutResId() {
            return R.layout.ui_framework__view_bottom_no_more;
        }

        @Override
        protected void initViews(View contentView, Bundle savedInstanceState) {
        }
    }

    public static class TwoTabs extends TabFragment {
        @Override
        protected List<TabItem> getDelegates() {
            List<TabItem> items = new ArrayList<>();
            items.add(new TabItem(new PagerSlidingTabStrip.Tab("one", "第一页"), Page.class, null));
            items.add(new TabItem(new PagerSlidingTabStrip.Tab("two", "第二页"), Page.class, null));
            return items;
        }
    }
}
