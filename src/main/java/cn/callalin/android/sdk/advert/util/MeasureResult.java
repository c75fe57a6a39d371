package cn.callalin.android.sdk.advert.util;

/**
 * Width and height measure specs worked out for an ad item view.
 */
public class MeasureResult {
    private final int widthMeasureSpec;
    private final int heightMeasureSpec;

    public MeasureResult(int widthMeasureSpec, int heightMeasureSpec) {
        this.widthMeasureSpec = widthMeasureSpec;
        this.heightMeasureSpec = heightMeasureSpec;
    }

    public int getWidthMeasureSpec() {
        return widthMeasureSpec;
    }

    public int getHeightMeasureSpec() {
        return heightMeasureSpec;
    }
}
