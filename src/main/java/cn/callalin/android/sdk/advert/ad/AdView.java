package cn.callalin.android.sdk.advert.ad;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import cn.callalin.android.sdk.advert.bean.Ad;
import cn.callalin.android.sdk.advert.bean.AdItem;
import cn.callalin.android.sdk.advert.event.EventBus;
import cn.callalin.android.sdk.advert.event.EventBusFactory;
import cn.callalin.android.sdk.advert.event.target.EventAdCloseRequest;
import cn.callalin.android.sdk.advert.util.AdLogger;
import cn.callalin.android.sdk.advert.util.AdUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The view an app puts where an ad slot goes. AdManager.loadAd fills it: one page per item that
 * may show now, rotated by AdContainerLoopManager; it hides itself when a close is asked for.
 */
public class AdView extends FrameLayout implements Releasable {

    /**
     * Rotation interval of an item whose showDuration the server left out.
     */
    static final int DEFAULT_SHOW_DURATION_MS = 5000;

    private static final AtomicInteger innerIds = new AtomicInteger(0);

    private final int adViewInnerId = innerIds.incrementAndGet();
    private AdItemContainer container;
    private AdContainerLoopManager loopManager;
    private Ad ad;
    private AdOptions adOptions;
    private AdListener adListener;
    private final EventBus.EventHandler<EventAdCloseRequest> closeHandler = new EventBus.EventHandler<EventAdCloseRequest>() {
        @Override
        public Class<EventAdCloseRequest> getEventClass() {
            return EventAdCloseRequest.class;
        }

        @Override
        public void handleEvent(EventAdCloseRequest event) {
            if (event.getAdViewInnerId() == adViewInnerId) {
                close(event.isNotifyListener());
            }
        }
    };

    public AdView(Context context) {
        super(context);
    }

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public int getAdViewInnerId() {
        return adViewInnerId;
    }

    public Ad getAd() {
        return ad;
    }

    public AdOptions getAdOptions() {
        return adOptions;
    }

    /**
     * Items the slot shows now, in display order.
     */
    public List<AdItem> getShownItems() {
        List<AdItem> items = new ArrayList<>();
        if (container != null) {
            for (ViewInfo info : container.getViewInfoList()) {
                if (info.getAdItem() != null) {
                    items.add(info.getAdItem());
                }
            }
        }
        return items;
    }

    /**
     * Index (in getShownItems) of the item on screen, -1 when nothing is shown.
     */
    public int getCurrentIndex() {
        if (container == null) {
            return -1;
        }
        // the forever pager holds [last, 0, 1, ..., last, 0] when there are two items or more
        int n = container.getViewInfoList().size();
        int p = container.getCurrentItem();
        if (n <= 1) {
            return p;
        }
        return p == 0 ? n - 1 : (p == n + 1 ? 0 : p - 1);
    }

    /**
     * The view of the item on screen, null when nothing is shown.
     */
    public View getShownItemView() {
        int index = getCurrentIndex();
        List<ViewInfo> infos = container == null ? null : container.getViewInfoList();
        if (infos == null || index < 0 || index >= infos.size()) {
            return null;
        }
        return infos.get(index).createNewView();
    }

    void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    /**
     * Replaces what the view shows by the items of ad that may show now. Returns false (and shows
     * nothing) when none may.
     */
    boolean show(final Ad ad, final AdOptions options) {
        releaseContainer();
        this.ad = ad;
        this.adOptions = options;
        List<ViewInfo> infos = new ArrayList<>();
        if (ad != null && ad.getList() != null) {
            for (final AdItem item : ad.getList()) {
                if (!item.shouldShow() || !AdUtils.isItemActive(item)) {
                    AdLogger.logItem(ad.getId(), item.getAdvertId(), "not shown now");
                    continue;
                }
                ViewProvider provider = new ViewProvider() {
                    @Override
                    public View createNewView() {
                        return AdItemFactory.getInstance().createView(getContext(), adViewInnerId, ad, item, options);
                    }
                };
                int duration = item.getShowDurationMs() > 0 ? item.getShowDurationMs() : DEFAULT_SHOW_DURATION_MS;
                infos.add(new ViewInfo(provider, -1, duration, item));
            }
        }
        if (infos.isEmpty()) {
            setVisibility(GONE);
            return false;
        }
        EventBusFactory.getBus().register(closeHandler);
        FadeContainerSlideForeverImpl slide = new FadeContainerSlideForeverImpl(
                new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT),
                true, getContext(), adViewInnerId, ad, options, EventBusFactory.getBus());
        for (int i = 0; i < infos.size(); i++) {
            slide.addCustomView(infos.get(i), i == infos.size() - 1);
        }
        container = slide;
        addView(slide, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        setVisibility(VISIBLE);
        loopManager = new AdContainerLoopManager(adViewInnerId, slide);
        loopManager.start();
        return true;
    }

    /**
     * Hides the ad; the listener hears of it when notify is set.
     */
    void close(boolean notify) {
        releaseContainer();
        setVisibility(GONE);
        if (notify && adListener instanceof AdActionListener) {
            ((AdActionListener) adListener).onAdDismiss();
        }
    }

    private void releaseContainer() {
        if (loopManager != null) {
            loopManager.stop();
            loopManager = null;
        }
        if (container != null) {
            container.release();
            removeView((View) container);
            container = null;
        }
    }

    @Override
    public void release() {
        releaseContainer();
        EventBusFactory.getBus().unregister(closeHandler);
    }

    /**
     * Called by the screen that owns the view when it goes away.
     */
    public void destroy() {
        release();
        adListener = null;
    }

    /**
     * Makes the view of one page when the pager needs it.
     */
    public interface ViewProvider {
        View createNewView();
    }

    /**
     * Told the index of the page that became current.
     */
    public interface PageListener {
        void onPageChanged(int position);
    }

    /**
     * One page: how to make its view (made once, then reused), where it goes (-1 end, -2 first,
     * -3 default page at the end, else the index) and how long it stays before the next.
     */
    public static class ViewInfo {
        private final ViewProvider viewProvider;
        private final int insertLocation;
        private final int showDurationMs;
        private final AdItem adItem;
        private View createdView;

        public ViewInfo(ViewProvider viewProvider, int insertLocation) {
            this(viewProvider, insertLocation, DEFAULT_SHOW_DURATION_MS, null);
        }

        public ViewInfo(ViewProvider viewProvider, int insertLocation, int showDurationMs, AdItem adItem) {
            this.viewProvider = viewProvider;
            this.insertLocation = insertLocation;
            this.showDurationMs = showDurationMs;
            this.adItem = adItem;
        }

        public View createNewView() {
            if (createdView == null && viewProvider != null) {
                createdView = viewProvider.createNewView();
            }
            return createdView;
        }

        public View getCreatedView() {
            return createdView;
        }

        public int getInsertLocation() {
            return insertLocation;
        }

        public int getShowDurationMs() {
            return showDurationMs;
        }

        public AdItem getAdItem() {
            return adItem;
        }
    }
}
