package cn.callalin.android.sdk.advert.ad;

import cn.callalin.android.core.utils.StringUtils;
import cn.callalin.android.sdk.advert.bean.Ad;
import cn.callalin.android.sdk.advert.bean.AdItem;
import cn.callalin.android.sdk.advert.bean.AdItemImages;
import cn.callalin.android.sdk.advert.bean.RedDot;
import cn.callalin.android.sdk.advert.event.handler.EventAdItemHandler;
import cn.callalin.android.sdk.advert.track.TrackManager;
import cn.callalin.android.sdk.advert.track.TrackStatistics;
import cn.callalin.android.sdk.advert.track.TrackType;
import cn.callalin.android.sdk.advert.util.AdUtils;

import java.util.List;

/**
 * What can be done with one item of a loaded ad: read its content, record that it was seen or
 * clicked (TrackManager), work out its red dot.
 */
public class AdItemHandler {
    private final int adViewInnerId;
    private final Ad ad;
    private final AdItem adItem;
    private final AdOptions adOptions;

    public AdItemHandler(int adViewInnerId, Ad ad, AdItem adItem, AdOptions adOptions) {
        this.adViewInnerId = adViewInnerId;
        this.ad = ad;
        this.adItem = adItem;
        this.adOptions = adOptions;
    }

    public Ad getOriginAd() {
        return ad;
    }

    public AdItem getAdItem() {
        return adItem;
    }

    public AdOptions getAdOptions() {
        return adOptions;
    }

    public int getAdViewInnerId() {
        return adViewInnerId;
    }

    public int getAdId() {
        return ad == null ? 0 : ad.getId();
    }

    public int getAdItemId() {
        return adItem == null ? 0 : adItem.getAdvertId();
    }

    public String getTitle() {
        return adItem == null ? null : adItem.getTitle();
    }

    public String getClickUrl() {
        return adItem == null ? null : EventAdItemHandler.getClickUrl(adItem);
    }

    public List<AdItemImages> getAdImages() {
        return adItem == null ? null : adItem.getAllImages();
    }

    /**
     * Records a view of the item (once per item unless the ad counts cached views).
     */
    public void fireViewStatistic() {
        if (ad == null || adItem == null) {
            return;
        }
        TrackManager.getInstance().track(ad, ad.getId(), ad.isOfflineStatistics(), adItem, TrackType.View, 0, true, adOptions);
    }

    /**
     * Marks the item as shown, then records the view.
     */
    public void fireViewStatisticAndMark() {
        if (adItem == null) {
            return;
        }
        adItem.sv();
        fireViewStatistic();
    }

    /**
     * Records a click: the click time, the third-party click monitors and the item's click track.
     */
    public void fireClickStatistic() {
        if (ad == null || adItem == null) {
            return;
        }
        TrackManager.getInstance().track(ad, ad.getId(), ad.isOfflineStatistics(), adItem, TrackType.Click, 0, true, adOptions);
        String clickTarget = EventAdItemHandler.getClickUrl(adItem);
        String trackUrl = AdUtils.buildTrackUrl(adItem.getTrack(), TrackType.Click, clickTarget,
                adItem.getAdCreateTime(), true, null);
        if (StringUtils.isNotEmpty(trackUrl)) {
            TrackStatistics.executeUrlAsync(trackUrl);
        }
    }

    /**
     * Null when the item has no red dot. The dot shows until the item is clicked, then again once
     * its interval passed since that click.
     */
    public RedDotInfo getRedDotInfo() {
        if (adItem == null || adItem.getRedDot() == null) {
            return null;
        }
        RedDot redDot = adItem.getRedDot();
        RedDotInfo info = new RedDotInfo();
        info.intervalSecond = redDot.getInterval();
        info.text = redDot.getText();
        info.lastClickTime = adItem.getLastClickTime();
        info.shouldShow = info.lastClickTime <= 0
                || (info.intervalSecond > 0 && System.currentTimeMillis() - info.lastClickTime >= info.intervalSecond * 1000);
        return info;
    }

    /**
     * A name and value appended to the click track URL.
     */
    public static class KeyValue {
        private final String key;
        private final String value;

        public KeyValue(String key, String value) {
            this.key = key;
            this.value = value;
        }

        public String getKey() {
            return key;
        }

        public String getValue() {
            return value;
        }
    }
}
