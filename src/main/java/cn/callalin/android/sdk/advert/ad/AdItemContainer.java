package cn.callalin.android.sdk.advert.ad;

import java.util.List;

/**
 * The pager inside an AdView that holds one page per ad item and is advanced by
 * AdContainerLoopManager.
 */
interface AdItemContainer extends Releasable {
    boolean isTouching();

    boolean isScrolling();

    void nextItem();

    int getCurrentItem();

    /**
     * 0 or less than 0: loop forever; otherwise the number of rounds.
     */
    int getLoopCount();

    void setPageListener(AdView.PageListener pageListener);

    void updateView();

    void addCustomView(AdView.ViewInfo view, boolean update);

    List<AdView.ViewInfo> getViewInfoList();

    boolean foreverFirstTimeNoIdle();

    void setScrollDuration(int ms);

    int getScrollDuration();

    int getSleepLongMs(int position);
}
