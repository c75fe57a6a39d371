package cn.callalin.android.sdk.advert.ad;

import cn.callalin.android.advert_sdk.R;

/**
 * Look of a text ad (AdItemTextViewImpl).
 */
public class TextAdUIConfig extends UIConfig {
    private int maxTextEms;
    private int maxTextLines = 1;
    private int textIconImageMarginInDp = 4;
    private int textCloseImageMarginInDp = 4;
    private int imageWidthInDp;
    private int imageHeightInDp;
    private boolean showCloseImage = true;
    private int closeImageResId = R.drawable.adsdk__ad_close;

    public int getMaxTextEms() {
        return maxTextEms;
    }

    public void setMaxTextEms(int maxTextEms) {
        this.maxTextEms = maxTextEms;
    }

    public int getMaxTextLines() {
        return maxTextLines;
    }

    public void setMaxTextLines(int maxTextLines) {
        this.maxTextLines = maxTextLines;
    }

    public int getTextIconImageMarginInDp() {
        return textIconImageMarginInDp;
    }

    public int getTextCloseImageMarginInDp() {
        return textCloseImageMarginInDp;
    }

    public int getImageWidthInDp() {
        return imageWidthInDp;
    }

    public int getImageHeightInDp() {
        return imageHeightInDp;
    }

    public void setImageSizeInDp(int widthInDp, int heightInDp) {
        this.imageWidthInDp = widthInDp;
        this.imageHeightInDp = heightInDp;
    }

    public boolean isShowCloseImage() {
        return showCloseImage;
    }

    public void setShowCloseImage(boolean showCloseImage) {
        this.showCloseImage = showCloseImage;
    }

    public int getCloseImageResId() {
        return closeImageResId;
    }

    public void setCloseImageResId(int closeImageResId) {
        this.closeImageResId = closeImageResId;
    }
}
