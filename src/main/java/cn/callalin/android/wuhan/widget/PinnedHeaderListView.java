package cn.callalin.android.wuhan.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * ListView that keeps the header row of the section at the top pinned while scrolling. The
 * adapter marks its header rows through PinnedHeaderAdapter; other adapters scroll normally.
 */
public class PinnedHeaderListView extends ListView implements AbsListView.OnScrollListener {

    /**
     * Implemented by adapters whose rows include section headers.
     */
    public interface PinnedHeaderAdapter {
        boolean isPinnedHeader(int position);
    }

    private PinnedHeaderAdapter pinnedAdapter;
    private ListAdapter rawAdapter;
    private View pinnedView;
    private int pinnedPosition = -1;
    private float pinnedOffset;
    private final DataSetObserver pinnedObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            pinnedView = null;
            pinnedPosition = -1;
        }

        @Override
        public void onInvalidated() {
            pinnedView = null;
            pinnedPosition = -1;
        }
    };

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
        if (rawAdapter != null) {
            rawAdapter.unregisterDataSetObserver(pinnedObserver);
        }
        rawAdapter = adapter;
        if (adapter != null) {
            adapter.registerDataSetObserver(pinnedObserver);
        }
        pinnedAdapter = adapter instanceof PinnedHeaderAdapter ? (PinnedHeaderAdapter) adapter : null;
        pinnedView = null;
        pinnedPosition = -1;
        super.setAdapter(adapter);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        int position = firstVisibleItem - getHeaderViewsCount();
        if (pinnedAdapter == null || position < 0 || position >= rawAdapter.getCount()) {
            pinnedView = null;
            pinnedPosition = -1;
            invalidate();
            return;
        }
        int headerPosition = position;
        while (headerPosition >= 0 && !pinnedAdapter.isPinnedHeader(headerPosition)) {
            headerPosition--;
        }
        if (headerPosition < 0) {
            pinnedView = null;
            pinnedPosition = -1;
            invalidate();
            return;
        }
        if (headerPosition != pinnedPosition || pinnedView == null) {
            pinnedView = rawAdapter.getView(headerPosition, null, this);
            pinnedPosition = headerPosition;
            int widthSpec = MeasureSpec.makeMeasureSpec(getWidth() - getPaddingLeft() - getPaddingRight(), MeasureSpec.EXACTLY);
            pinnedView.measure(widthSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            pinnedView.layout(0, 0, pinnedView.getMeasuredWidth(), pinnedView.getMeasuredHeight());
        }
        pinnedOffset = 0;
        // The next header pushes the pinned one up as it arrives.
        for (int i = 1; i < visibleItemCount; i++) {
            int next = position + i;
            if (next < rawAdapter.getCount() && pinnedAdapter.isPinnedHeader(next)) {
                View child = getChildAt(i);
                if (child != null && child.getTop() < pinnedView.getMeasuredHeight()) {
                    pinnedOffset = child.getTop() - pinnedView.getMeasuredHeight();
                }
                break;
            }
        }
        invalidate();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (pinnedView != null) {
            int saved = canvas.save();
            canvas.translate(getPaddingLeft(), pinnedOffset);
            pinnedView.draw(canvas);
            canvas.restoreToCount(saved);
        }
    }
}
