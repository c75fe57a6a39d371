package cn.callalin.android.sdk.advert.ad;

/**
 * A view or helper that holds resources to let go when its ad is removed.
 */
public interface Releasable {
    void release();
}
