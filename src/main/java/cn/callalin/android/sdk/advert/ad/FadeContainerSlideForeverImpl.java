/*
 * Endless-paging ad container built on ForeverViewPager: it keeps an ordered list of ViewInfo
 * entries, feeds it to a CacheForeverAdapter, and rebuilds its child views from that list. The
 * constructor installs a TouchManager so callers can ask whether the user is touching, adds an
 * optional default-image entry, creates the adapter and page listener, applies the scroll
 * duration, then builds the views. Page selections go to an AdView.PageListener, scroll offsets
 * drive isScrolling, and getSleepLongMs maps an adapter position back to a list entry to read its
 * show duration. release tears down created AdItemView children and empties the list.
 */
package cn.callalin.android.sdk.advert.ad;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import cn.callalin.android.sdk.advert.bean.Ad;
import cn.callalin.android.sdk.advert.event.EventBus;
import cn.callalin.android.sdk.advert.util.AdLogger;
import cn.callalin.android.sdk.advert.util.AdUtils;
import cn.callalin.android.sdk.advert.util.ErrorReporter;
import cn.callalin.android.sdk.advert.view.CacheForeverAdapter;
import cn.callalin.android.sdk.advert.view.ForeverViewPager;

import java.util.ArrayList;
import java.util.List;

class FadeContainerSlideForeverImpl extends ForeverViewPager implements AdItemContainer {
    /**
     * Converted per child with AdUtils.toPagerLayoutParams in updateView.
     */
    private final ViewGroup.LayoutParams layoutParams;
    private final AdOptions mAdOptions;
    private final Ad mAd;
    /**
     * Shared by the adapter, updateView and addCustomView; its order is the page order.
     */
    protected List<AdView.ViewInfo> viewInfoList = new ArrayList<>();
    private TouchManager mTouchManager;

    private CacheForeverAdapter<AdView.ViewInfo> foreverAdapter;
    private AdView.PageListener pageListener;
    private boolean scrolling;

    public FadeContainerSlideForeverImpl(
            final ViewGroup.LayoutParams p,
            boolean foreverFirstTimeNoIdle,
            final Context context,
            final int adViewInnerId,
            final Ad ad,
            final AdOptions adOptions,
            EventBus eventBus) {
        // Order matters: the default entry must be in the list before updateAdapter and updateView
        // run, and it is added with update false because no adapter exists yet at that point.
        super(foreverFirstTimeNoIdle, context, adOptions);
        this.layoutParams = p;
        this.mAd = ad;
        this.mAdOptions = adOptions;
        mTouchManager = new TouchManager();
        setOnTouchListener(mTouchManager);
        addDefault(context, adViewInnerId, adOptions);
        updateAdapter();

        // A non-positive duration leaves the pager's own duration in place.
        if (adOptions != null && adOptions.getAdItemScrollDurationMs() > 0) {
            setScrollDuration(adOptions.getAdItemScrollDurationMs());
        }
        updateView();
    }

    private void addDefault(final Context context, final int adViewInnerId, final AdOptions adOptions) {
        if (adOptions != null) {
            // Without a positive default image id no default page is added at all.
            if (adOptions.getDefaultImageId() <= 0) {
                AdLogger.debug(FadeContainerSlideForeverImpl.class.getSimpleName() + ": can not found default ad image,skip add default View.");
                return;
            }
            final Ad ad = new Ad();
            ad.setId(adOptions.getAdId());
            try {
                // A new instance of the same runtime class, e.g. AdOptionsStartupImpl, receives a
                // copy of the settings, so the default view does not share the caller's options;
                // newInstance needs an accessible no-argument constructor, and any failure is
                // reported instead of thrown.
                final AdOptions option = adOptions.getClass().newInstance();
                adOptions.copy(option);
                if (option.getDefaultImageId() > 0) {
                    AdView.ViewProvider viewProvider = new AdView.ViewProvider() {
                        @Override
                        public View createNewView() {
                            // Creates a fresh item view for the synthetic Ad that carries only the
                            // slot id, with null item data.
                            return AdItemFactory.getInstance().createView(context, adViewInnerId, ad, null, option);
                        }
                    };
                    // Location -3 appends the default entry after any entries already present.
                    AdView.ViewInfo vi = new AdView.ViewInfo(viewProvider, -3);
                    addCustomView(vi, false);
                }
            } catch (Exception e) {
                ErrorReporter.reportError(null, new RuntimeException(e));
            }
        }
    }

    protected void updateAdapter() {
        foreverAdapter = new CacheForeverAdapter<AdView.ViewInfo>(this, viewInfoList) {
            @Override
            public View instantiateView(AdView.ViewInfo element, int position) {
                return element.createNewView();
            }
        };
        setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position,
                                       float positionOffset,
                                       int positionOffsetPixels) {
                // True while the page sits between positions; a settled page reports offset 0 and
                // resets it.
                scrolling = (positionOffset != 0);
            }

            @Override
            public void onPageSelected(int position) {
                if (pageListener != null) {
                    pageListener.onPageChanged(position);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    @Override
    public boolean isTouching() {
        return mTouchManager.isTouching();
    }

    @Override
    public void nextItem() {
        // Nothing to advance when the list is empty.
        if (viewInfoList.size() == 0) {
            return;
        }
        foreverAdapter.next();
    }

    @Override
    public boolean isScrolling() {
        return scrolling;
    }

    @Override
    public int getLoopCount() {
        int loopCount = -1;

        // Startup ads report 1; every other case, including a null ad, reports -1.
        if (mAd != null && mAd.isStartup()) {
            loopCount = 1;
        }

        return loopCount;
    }

    @Override
    public void setPageListener(AdView.PageListener pageListener) {
        this.pageListener = pageListener;
    }

    @Override
    public void updateView() {
        // Views are rebuilt from scratch on each call, so every ViewInfo is asked for a new view
        // each time.
        removeAllViews();
        for (AdView.ViewInfo viewInfo : viewInfoList) {
            if (viewInfo != null) {
                View view = viewInfo.createNewView();
                if (view == null) {
                    AdLogger.warn("createNewView is null");
                    continue;
                }
                // An Android view can have only one parent, so a view still attached elsewhere is
                // detached before being added here.
                if (view.getParent() != null) {
                    ((ViewGroup) view.getParent()).removeView(view);
                }
                addView(view, AdUtils.toPagerLayoutParams(layoutParams));
            }
        }
    }

    @Override
    public void addCustomView(AdView.ViewInfo view, boolean update) {
        // Placement by insert location: -1 and -3 append, -2 prepends, and a non-negative index up
        // to the list size inserts there. Example: with 2 entries, location 2 appends and location
        // 3 is dropped.
        if (view.getInsertLocation() == -1) {
            viewInfoList.add(view);
        } else if (view.getInsertLocation() == -2) {
            viewInfoList.add(0, view);
        } else if (view.getInsertLocation() == -3) {
            viewInfoList.add(view); //默认的加在最后
        } else if (view.getInsertLocation() <= viewInfoList.size()) { //只处理在此范围内的添加，其余location不处理（丢弃）
            viewInfoList.add(view.getInsertLocation(), view);
        }
        // The adapter is notified before the views are rebuilt.
        if (update) {
            getAdapter().notifyDataSetChanged();
            updateView();
        }
    }

    @Override
    public List<AdView.ViewInfo> getViewInfoList() {
        // Returns a copy, so callers changing the returned list do not affect the pages.
        return new ArrayList<>(viewInfoList);
    }

    @Override
    public void release() {
        super.release();
        if (viewInfoList != null) {
            for (AdView.ViewInfo viewInfo : viewInfoList) {
                // Only views already created that are AdItemView instances get release called.
                View view = viewInfo.getCreatedView();
                if (view != null && view instanceof AdItemView) {
                    ((AdItemView) view).release();
                }
            }
            viewInfoList.clear();
            if (getAdapter() != null) {
                getAdapter().notifyDataSetChanged();
            }
            AdLogger.info(this.getClass().getSimpleName() + " release");
        }
    }

    @Override
    public boolean foreverFirstTimeNoIdle() {
        // Returns true regardless of the flag the constructor passed to the superclass.
        return true;
    }

    @Override
    public void setScrollDuration(int ms) {
        AdUtils.setPagerScrollDuration(ms, this);
    }

    @Override
    public int getScrollDuration() {
        // Reports the options value even when it is zero or negative, although the constructor
        // only applied positive values.
        return mAdOptions == null ? AdOptions.DEFAULT_SCROLL_DURATION : mAdOptions.getAdItemScrollDurationMs();
    }

    @Override
    public int getSleepLongMs(int position) {
        // The adapter position is mapped back to an index into viewInfoList before that entry's
        // show duration is read.
        int adjusted = foreverAdapter.calculateAdjustPosition(position);
        return viewInfoList.get(adjusted).getShowDurationMs();
    }
}
