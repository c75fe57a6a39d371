package cn.callalin.android.sdk.advert.event.target;

import cn.callalin.android.sdk.advert.bean.Ad;
import cn.callalin.android.sdk.advert.bean.AdItem;

/**
 * Event about one item of an ad shown in the AdView with the given inner id.
 */
public abstract class EventBase extends Event {
    private final int adViewInnerId;
    private final Ad ad;
    private final AdItem adItem;

    public EventBase(boolean mainThread, int adViewInnerId, Ad ad, AdItem adItem) {
        super(mainThread);
        this.adViewInnerId = adViewInnerId;
        this.ad = ad;
        this.adItem = adItem;
    }

    public int getAdViewInnerId() {
        return adViewInnerId;
    }

    public Ad getAd() {
        return ad;
    }

    public AdItem getAdItem() {
        return adItem;
    }
}
