package cn.callalin.android.sdk.advert.ad;

import java.io.Serializable;

/**
 * Look of an ad slot set by the app; subclasses add the settings of one style.
 */
public class UIConfig implements Serializable {
    private int paddingLeftInDp;
    private int paddingTopInDp;
    private int paddingRightInDp;
    private int paddingBottomInDp;

    public int getPaddingLeftInDp() {
        return paddingLeftInDp;
    }

    public int getPaddingTopInDp() {
        return paddingTopInDp;
    }

    public int getPaddingRightInDp() {
        return paddingRightInDp;
    }

    public int getPaddingBottomInDp() {
        return paddingBottomInDp;
    }

    public UIConfig setPaddingInDp(int left, int top, int right, int bottom) {
        this.paddingLeftInDp = left;
        this.paddingTopInDp = top;
        this.paddingRightInDp = right;
        this.paddingBottomInDp = bottom;
        return this;
    }
}
