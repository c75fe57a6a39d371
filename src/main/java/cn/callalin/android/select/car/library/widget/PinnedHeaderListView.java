package cn.callalin.android.select.car.library.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * ListView over a SectionedBaseAdapter whose current section header stays pinned at the top while
 * the list scrolls. Clicks are reported as list-header, section-header or item clicks.
 */
public class PinnedHeaderListView extends ListView implements AbsListView.OnScrollListener {

    private SectionedBaseAdapter sectionedAdapter;
    private View pinnedHeader;
    private int pinnedSection = -1;
    private float pinnedOffset;

    public PinnedHeaderListView(Context context) {
        super(context);
        super.setOnScrollListener(this);
    }

    public PinnedHeaderListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        super.setOnScrollListener(this);
    }

    public PinnedHeaderListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        super.setOnScrollListener(this);
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        sectionedAdapter = adapter instanceof SectionedBaseAdapter ? (SectionedBaseAdapter) adapter : null;
        pinnedHeader = null;
        pinnedSection = -1;
        super.setAdapter(adapter);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        int position = firstVisibleItem - getHeaderViewsCount();
        if (sectionedAdapter == null || sectionedAdapter.getCount() == 0 || position < 0) {
            pinnedHeader = null;
            return;
        }
        int section = sectionedAdapter.getSectionForPosition(position);
        if (section != pinnedSection || pinnedHeader == null) {
            pinnedHeader = sectionedAdapter.getSectionHeaderView(section, section == pinnedSection ? pinnedHeader : null, this);
            pinnedSection = section;
            measureHeader();
        }
        pinnedOffset = 0;
        // The next section's header pushes the pinned one up.
        for (int i = 1; i < visibleItemCount; i++) {
            int flat = position + i;
            if (flat < sectionedAdapter.getCount() && sectionedAdapter.isSectionHeader(flat)) {
                View next = getChildAt(i);
                if (next != null && next.getTop() < pinnedHeader.getMeasuredHeight()) {
                    pinnedOffset = next.getTop() - pinnedHeader.getMeasuredHeight();
                }
                break;
            }
        }
        invalidate();
    }

    private void measureHeader() {
        if (pinnedHeader == null) {
            return;
        }
        int widthSpec = MeasureSpec.makeMeasureSpec(getWidth() - getPaddingLeft() - getPaddingRight(), MeasureSpec.EXACTLY);
        int heightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        pinnedHeader.measure(widthSpec, heightSpec);
        pinnedHeader.layout(0, 0, pinnedHeader.getMeasuredWidth(), pinnedHeader.getMeasuredHeight());
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (pinnedHeader != null) {
            int saved = canvas.save();
            canvas.translate(getPaddingLeft(), pinnedOffset);
            pinnedHeader.draw(canvas);
            canvas.restoreToCount(saved);
        }
    }

    public void setOnItemClickListener(final HeaderItemClickListener listener) {
        super.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int rawPosition, long id) {
                int headerCount = getHeaderViewsCount();
                int position = rawPosition - headerCount;
                if (sectionedAdapter == null || position < 0 || position >= sectionedAdapter.getCount()) {
                    listener.onHeaderClick(parent, view, rawPosition, id);
                    return;
                }
                int section = sectionedAdapter.getSectionForPosition(position);
                int inSection = sectionedAdapter.getPositionInSectionForPosition(position);
                if (inSection < 0) {
                    listener.onGroupClick(parent, view, section, rawPosition, id);
                    listener.onSectionClick(parent, view, section, rawPosition, id);
                } else {
                    listener.onChildClick(parent, view, section, inSection, rawPosition, id);
                    listener.onItemClick(parent, view, section, inSection, rawPosition, id);
                }
            }
        });
    }

    /**
     * Click callbacks. Group and child positions are the adapter's section and row (list headers
     * not counted); position is the raw list position. onGroupClick/onChildClick and
     * onSectionClick/onItemClick are the same events under two names.
     */
    public abstract static class HeaderItemClickListener {

        /**
         * A list header (addHeaderView) or footer was clicked.
         */
        public void onHeaderClick(AdapterView<?> parent, View view, int position, long id) {
        }

        public void onGroupClick(AdapterView<?> parent, View view, int groupPosition, int position, long id) {
        }

        public void onChildClick(AdapterView<?> parent, View view, int groupPosition, int childPosition, int position, long id) {
        }

        public void onSectionClick(AdapterView<?> parent, View view, int section, int rawPosition, long id) {
        }

        public void onItemClick(AdapterView<?> parent, View view, int section, int position, int rawPosition, long id) {
        }
    }
}
