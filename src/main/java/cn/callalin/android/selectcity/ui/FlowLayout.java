/*
 * Arranges children left to right and wraps to a new line when the next child does not fit the
 * available width. onMeasure makes every wrapping decision: it gives each child a line and column
 * stored in a keyed tag, and records each line's height plus lineSpacing in lineHeights. onLayout
 * then walks the children in the same order and places them from those records, so it depends on a
 * measure pass having run first. The gap between neighbours is the larger of the child's left
 * margin and columnSpacing.
 */
package cn.callalin.android.selectcity.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.util.SparseIntArray;
import android.view.View;
import android.view.ViewGroup;

import cn.callalin.android.framework.core.R;

/**
 * 流式布局。
 */
public class FlowLayout extends ViewGroup {

    /**
     * Maps a line index to that line's tallest child height, including vertical margins, with
     * lineSpacing added.
     */
    private SparseIntArray lineHeights = new SparseIntArray();

    /**
     * Both spacings are in pixels and default to 10 until the setters are called; the setters do
     * not request a new layout themselves.
     */
    private int lineSpacing = 10;
    private int columnSpacing = 10;

    public FlowLayout(Context context) {
        super(context);
    }

    public FlowLayout(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // lineHeights is rebuilt on every measure, and onLayout relies on it. Each entry includes
        // lineSpacing.
        lineHeights.clear();
        int sizeWidth = MeasureSpec.getSize(widthMeasureSpec);
        int sizeHeight = MeasureSpec.getSize(heightMeasureSpec);
        int modeWidth = MeasureSpec.getMode(widthMeasureSpec);
        if (modeWidth == MeasureSpec.UNSPECIFIED) {
            // With no width limit, nothing wraps and no child is dropped for being too wide.
            sizeWidth = Integer.MAX_VALUE;
        }
        int modeHeight = MeasureSpec.getMode(heightMeasureSpec);

        int curRowWidth = 0;
        int curRowHeight = 0;
        int lastMargin = 0;
        int columnNum = 0, lineNum = 0;
        int totalWidth = 0, totalHeight = 0;

        final int childCount = getChildCount();
        for (int i = 0; i < childCount; i++) {
            final View child = getChildAt(i);
            measureChild(child, widthMeasureSpec, heightMeasureSpec);

            int w = child.getMeasuredWidth();
            int h = child.getMeasuredHeight();

            LayoutParams lp = child.getLayoutParams();
            // Only MarginLayoutParams add margins. Plain LayoutParams, such as the ones
            // CityFlowLayout sets, count as zero margin, which leaves columnSpacing as the gap.
            if (lp instanceof MarginLayoutParams) {
                MarginLayoutParams marginLayoutParams = (MarginLayoutParams)lp;
                lastMargin = marginLayoutParams.leftMargin;
                h += (marginLayoutParams.topMargin + marginLayoutParams.bottomMargin);
            } else {
                lastMargin = 0;
            }

            if (columnNum != 0) {
                // The gap comes before every child except the first in a line.
                w += Math.max(lastMargin, columnSpacing);
            }

            h += lineSpacing; // lineSpacing预算到高度里

            // 控件宽度比parent宽度大, 或者控件被隐藏, 那么丢弃本控件
            if (child.getVisibility() == View.GONE || child.getMeasuredWidth() > sizeWidth) {
                // The dropped child is also set to GONE, so it stays hidden on later measures even
                // if the width later grows.
                w = 0;
                h = 0;
                child.setVisibility(View.GONE);
            }

            // 如果当前行剩余宽度分配不下控件
            if (curRowWidth + w > sizeWidth) {
                // 换行，纪录行高, 加到总行高里边
                lineHeights.put(lineNum, curRowHeight);
                totalHeight += curRowHeight;

                // 更新最大行宽
                totalWidth = Math.max(totalWidth, curRowWidth);

                // 控件换到行首, 减去之前加上的columnSpacing
                if (columnNum != 0) {
                    // The child now starts a new line, so the gap added before it is taken back
                    // out. For example, with width 300, 90px children and a spacing of 15, the
                    // running widths are 90, 195 and 300; the fourth child would make 405, so it
                    // wraps and w returns to 90.
                    w -= Math.max(lastMargin, columnSpacing);
                }


                curRowWidth = w;
                curRowHeight = h;
                // The column resets to 0 and is only incremented after the tag below is written,
                // so the wrapped child is recorded at column 0.
                columnNum = 0;
                lineNum++;
            } else {
                // 本行剩余宽度还够分配
                curRowWidth += w;
                curRowHeight = Math.max(curRowHeight, h);
            }

            // 最后一个控件, 结束本行
            if (i == childCount - 1) {
                // 此前curRowHeight包含了一个lineSpacing, 现在要去除
                curRowHeight -= lineSpacing;
                // The last line carries no trailing spacing. For example, two lines of 40px
                // children with lineSpacing 10 contribute 50 and 40, for a total of 90.
                totalHeight += curRowHeight;

                // 更新最大行宽
                totalWidth = Math.max(totalWidth, curRowWidth);
                // Stored with lineSpacing added back so that every entry has the same form when
                // onLayout reads it. With no children this block never runs, lineHeights stays
                // empty, and onLayout returns early.
                lineHeights.put(lineNum, curRowHeight + lineSpacing);
            }

            // 用tag跟踪行列信息
            ChildPosition childPosition = (ChildPosition)child.getTag(R.string.select_city__flow_layout_tag_id);
            // The ChildPosition is reused on later measures rather than allocated again.
            if (childPosition == null) {
                childPosition = new ChildPosition(lineNum, columnNum++);
                child.setTag(R.string.select_city__flow_layout_tag_id, childPosition);
            } else {
                childPosition.column = columnNum++;
                childPosition.line = lineNum;
            }
        }

        // An EXACTLY spec overrides the content size; otherwise resolveSize limits the content
        // size to any AT_MOST bound.
        totalWidth = (modeWidth == MeasureSpec.EXACTLY ? sizeWidth : totalWidth);
        totalHeight = (modeHeight == MeasureSpec.EXACTLY ? sizeHeight : totalHeight);

        setMeasuredDimension(resolveSize(totalWidth, widthMeasureSpec), resolveSize(totalHeight, heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean b, int left, int top, int right, int bottom) {
        if (lineHeights == null || lineHeights.size() == 0)
            return;

        int lineNum = 0;
        int currentLineHeight = lineHeights.get(0);
        int currentLeft = 0, currentTop = 0;

        int childCount = getChildCount();

        for (int i = 0; i < childCount; i++) {
            View child = getChildAt(i);
            ChildPosition childPosition = (ChildPosition)child.getTag(R.string.select_city__flow_layout_tag_id);
            // Skipped children do not move currentLeft forward.
            if (childPosition == null || child.getVisibility() == View.GONE) {
                continue;
            }

            if (childPosition.line > lineNum) {
                // 下一行的情况
                currentLeft = 0;
                // The previous line's height already includes lineSpacing, which is how the gap
                // between lines appears.
                currentTop += currentLineHeight;

                currentLineHeight = lineHeights.get(childPosition.line);
                lineNum = childPosition.line;
            }

            // 水平摆放
            int marginLeft = 0;
            int marginTop = 0;

            LayoutParams lp = child.getLayoutParams();
            if (lp instanceof MarginLayoutParams) {
                MarginLayoutParams marginLayoutParams = (MarginLayoutParams)lp;
                marginLeft = marginLayoutParams.leftMargin;
                marginTop = marginLayoutParams.topMargin;
            }

            if (childPosition.column != 0) {
                currentLeft += Math.max(marginLeft, columnSpacing);
            }

            // 控件比行高矮时在行内垂直居中
            int childTop = currentTop;
            if (currentLineHeight - lineSpacing > child.getMeasuredHeight()) {
                // Centres the child in the line's height minus lineSpacing, but never less than
                // its top margin. For example, a stored height of 60 with spacing 10 leaves 50; a
                // 30px child is offset by max(10, topMargin).
                childTop += Math.max((currentLineHeight - lineSpacing - child.getMeasuredHeight()) / 2, marginTop);
            }

            child.layout(currentLeft, childTop, currentLeft + child.getMeasuredWidth(), childTop + child.getMeasuredHeight());

            currentLeft += child.getMeasuredWidth();
        }
    }

    @Override
    public boolean isInEditMode() {
        return true;
    }

    public void setLineSpacing(int spacing) {
        this.lineSpacing = spacing;
    }

    public void setColumnSpacing(int spacing) {
        this.columnSpacing = spacing;
    }

    /**
     * Written in onMeasure and read in onLayout to place each child without recomputing wraps.
     */
    private static class ChildPosition {
        int line;
        int column;

        public ChildPosition(int line, int column) {
            this.line = line;
            this.column = column;
        }
    }
}
