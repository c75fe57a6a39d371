package cn.callalin.android.sdk.advert.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

import cn.callalin.android.core.utils.DensityUtils;

/**
 * One page dot: a circle in the chosen colour (and size) when selected, else in the other.
 */
public class DotView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int chooseColor;
    private int unCheckColor;
    private int dotViewSize;
    private int dotViewChangeSize;

    public DotView(Context context) {
        super(context);
    }

    public void setChooseColor(int chooseColor) {
        this.chooseColor = chooseColor;
    }

    public void setUnCheckColor(int unCheckColor) {
        this.unCheckColor = unCheckColor;
    }

    /**
     * Size in dp when not selected.
     */
    public void setDotViewSize(int dotViewSize) {
        this.dotViewSize = dotViewSize;
        requestLayout();
    }

    /**
     * Size in dp when selected.
     */
    public void setDotViewChangeSize(int dotViewChangeSize) {
        this.dotViewChangeSize = dotViewChangeSize;
        requestLayout();
    }

    @Override
    public void setSelected(boolean selected) {
        super.setSelected(selected);
        requestLayout();
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int size = DensityUtils.dipToPx(Math.max(dotViewSize, dotViewChangeSize));
        setMeasuredDimension(size, size);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int diameter = DensityUtils.dipToPx(isSelected() ? dotViewChangeSize : dotViewSize);
        paint.setColor(isSelected() ? chooseColor : unCheckColor);
        canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, diameter / 2f, paint);
    }
}
