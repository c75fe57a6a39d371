package cn.callalin.android.sdk.advert.event.target;

import cn.callalin.android.sdk.advert.ad.AdOptions;
import cn.callalin.android.sdk.advert.bean.Ad;

/**
 * An ad was loaded (from the server or the cache) for the AdView with the given inner id.
 */
public final class EventAdLoaded extends EventBase {
    private final AdOptions adOptions;
    private final boolean fromNet;

    public EventAdLoaded(Ad ad, int adViewInnerId, AdOptions adOptions, boolean fromNet) {
        super(false, adViewInnerId, ad, null);
        this.adOptions = adOptions;
        this.fromNet = fromNet;
    }

    public AdOptions getAdOptions() {
        return adOptions;
    }

    public boolean isFromNet() {
        return fromNet;
    }
}
