/*
 * A set of DotView indicator dots: setDotViewCount discards any existing dots and builds a new set
 * with shared colors and sizes, and setSelected then marks one of them by index.
 */
package cn.callalin.android.sdk.advert.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import cn.callalin.android.core.utils.DensityUtils;

/**
 * 点点
 *
 */
public class DotViewLayout extends LinearLayout {

    /**
     * Null until setDotViewCount runs, so setSelected must not be called before it.
     */
    private DotView[] dotViews;
    private static final float DEFAULT_DOT_MARGIN_RIGHT = 3;
    private float dotMarginRight = DEFAULT_DOT_MARGIN_RIGHT;

    public DotViewLayout(Context context) {
        super(context);
        setOverScrollMode(OVER_SCROLL_ALWAYS);
    }

    public DotViewLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOverScrollMode(OVER_SCROLL_ALWAYS);
    }

    /**
     * 设置小圆点的数目
     */
    public void setDotViewCount(int dotViewCount, int chooseColor, int unCheckColor, int dotSize, int dotChangeSize) {
        removeAllViews();
        // Each dot except the last gets dotMarginRight as a right margin, converted by
        // DensityUtils.dipToPx; four dots give three gaps. Changing the margin later only affects
        // the next rebuild.
        dotViews = new DotView[dotViewCount];
        for (int i = 0; i < dotViewCount; i++) {
            LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            if (i != dotViewCount - 1)
                params.rightMargin = DensityUtils.dipToPx(dotMarginRight);

            DotView dotView = new DotView(getContext());
            dotView.setChooseColor(chooseColor);
            dotView.setUnCheckColor(unCheckColor);
            dotView.setDotViewSize(dotSize);
            dotView.setDotViewChangeSize(dotChangeSize);

            addView(dotView, params);
            dotViews[i] = dotView;
        }

    }

    /**
     * 设置小圆点的数目,选中前后大小相同
     */
    public void setDotViewCount(int dotViewCount, int chooseColor, int unCheckColor, int dotSize) {
        // Passes dotSize for both sizes, so a dot keeps one size whether chosen or not.
        setDotViewCount(dotViewCount, chooseColor, unCheckColor, dotSize, dotSize);
    }

    /**
     * 设置选中的小圆点
     */
    public void setSelected(int position) {
        // Exactly one dot is selected for an index in range; a negative or too large position
        // leaves every dot unselected.
        for (int i = 0; i < dotViews.length; i++) {
            if (i == position)
                dotViews[i].setSelected(true);
            else {
                dotViews[i].setSelected(false);
            }
        }
    }

    public float getDotMarginRight() {
        return dotMarginRight;
    }

    public void setDotMarginRight(float dotMarginRight) {
        this.dotMarginRight = dotMarginRight;
    }
}
