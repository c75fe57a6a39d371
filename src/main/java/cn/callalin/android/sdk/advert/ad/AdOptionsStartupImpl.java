package cn.callalin.android.sdk.advert.ad;

import android.view.View;

/**
 * Options of the startup (splash) slot: adds the bottom view under the ad and the longest wait
 * for data.
 */
public class AdOptionsStartupImpl extends AdOptions {
    private int defaultBottomImageId;
    private int bottomViewMaxHeightInDp;
    private transient View bottomView;
    private int maxDataLoadingTimeMs = 3000;

    public int getDefaultBottomImageId() {
        return defaultBottomImageId;
    }

    public void setDefaultBottomImageId(int defaultBottomImageId) {
        this.defaultBottomImageId = defaultBottomImageId;
    }

    public int getBottomViewMaxHeightInDp() {
        return bottomViewMaxHeightInDp;
    }

    public void setBottomViewMaxHeightInDp(int bottomViewMaxHeightInDp) {
        this.bottomViewMaxHeightInDp = bottomViewMaxHeightInDp;
    }

    public View getBottomView() {
        return bottomView;
    }

    public void setBottomView(View bottomView) {
        this.bottomView = bottomView;
    }

    public int getMaxDataLoadingTimeMs() {
        return maxDataLoadingTimeMs;
    }

    public void setMaxDataLoadingTimeMs(int maxDataLoadingTimeMs) {
        this.maxDataLoadingTimeMs = maxDataLoadingTimeMs;
    }
}
