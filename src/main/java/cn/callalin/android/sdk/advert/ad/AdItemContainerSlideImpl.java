package cn.callalin.android.sdk.advert.ad;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import cn.callalin.android.sdk.advert.bean.Ad;
import cn.callalin.android.sdk.advert.event.EventBus;
import cn.callalin.android.sdk.advert.util.AdUtils;
import cn.callalin.android.sdk.advert.view.VerticalViewPager;

import java.util.ArrayList;
import java.util.List;

/**
 * Plain (not wrapping) slide container: one page per ViewInfo, the last page followed by the
 * first one when advanced.
 */
class AdItemContainerSlideImpl extends VerticalViewPager implements AdItemContainer {
    protected final List<AdView.ViewInfo> viewInfoList = new ArrayList<>();
    private final ViewGroup.LayoutParams layoutParams;
    private final AdOptions adOptions;
    private final Ad ad;
    private final boolean foreverFirstTimeNoIdle;
    private final TouchManager touchManager = new TouchManager();
    private AdView.PageListener pageListener;
    private boolean scrolling;

    AdItemContainerSlideImpl(ViewGroup.LayoutParams p, boolean foreverFirstTimeNoIdle, Context context, int adViewInnerId,
                             Ad ad, AdOptions adOptions, EventBus eventBus) {
        super(context, adOptions, foreverFirstTimeNoIdle);
        this.layoutParams = p;
        this.ad = ad;
        this.adOptions = adOptions;
        this.foreverFirstTimeNoIdle = foreverFirstTimeNoIdle;
        setOnTouchListener(touchManager);
        setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return viewInfoList.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                View view = viewInfoList.get(position).createNewView();
                if (view.getParent() != null) {
                    ((ViewGroup) view.getParent()).removeView(view);
                }
                container.addView(view, AdUtils.toPagerLayoutParams(layoutParams));
                return view;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
        addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                scrolling = positionOffset != 0;
            }

            @Override
            public void onPageSelected(int position) {
                if (pageListener != null) {
                    pageListener.onPageChanged(position);
                }
            }
        });
        if (adOptions != null && adOptions.getAdItemScrollDurationMs() > 0) {
            setScrollDuration(adOptions.getAdItemScrollDurationMs());
        }
    }

    @Override
    public boolean isTouching() {
        return touchManager.isTouching();
    }

    @Override
    public boolean isScrolling() {
        return scrolling;
    }

    @Override
    public void nextItem() {
        if (viewInfoList.isEmpty()) {
            return;
        }
        setCurrentItem((getCurrentItem() + 1) % viewInfoList.size(), getCurrentItem() + 1 < viewInfoList.size());
    }

    @Override
    public int getLoopCount() {
        return ad != null && ad.isStartup() ? 1 : -1;
    }

    @Override
    public void setPageListener(AdView.PageListener pageListener) {
        this.pageListener = pageListener;
    }

    @Override
    public void updateView() {
        if (getAdapter() != null) {
            getAdapter().notifyDataSetChanged();
        }
    }

    @Override
    public void addCustomView(AdView.ViewInfo view, boolean update) {
        viewInfoList.add(view);
        if (update) {
            updateView();
        }
    }

    @Override
    public List<AdView.ViewInfo> getViewInfoList() {
        return new ArrayList<>(viewInfoList);
    }

    @Override
    public boolean foreverFirstTimeNoIdle() {
        return foreverFirstTimeNoIdle;
    }

    @Override
    public void setScrollDuration(int ms) {
        AdUtils.setPagerScrollDuration(ms, this);
    }

    @Override
    public int getScrollDuration() {
        return adOptions == null ? AdOptions.DEFAULT_SCROLL_DURATION : adOptions.getAdItemScrollDurationMs();
    }

    @Override
    public int getSleepLongMs(int position) {
        if (position < 0 || position >= viewInfoList.size()) {
            return AdView.DEFAULT_SHOW_DURATION_MS;
        }
        return viewInfoList.get(position).getShowDurationMs();
    }

    @Override
    public void release() {
        for (AdView.ViewInfo info : viewInfoList) {
            View view = info.getCreatedView();
            if (view instanceof Releasable) {
                ((Releasable) view).release();
            }
        }
        viewInfoList.clear();
        updateView();
    }
}
