package cn.callalin.android.sdk.advert.event.target;

import cn.callalin.android.sdk.advert.bean.Ad;
import cn.callalin.android.sdk.advert.bean.AdItem;

/**
 * Asks the AdView with the given inner id to close (hide) its ad.
 */
public final class EventAdCloseRequest extends EventBase {
    private final CloseType closeType;
    private final boolean notifyListener;

    public EventAdCloseRequest(int adViewInnerId, Ad ad, AdItem adItem, CloseType closeType, boolean notifyListener) {
        super(true, adViewInnerId, ad, adItem);
        this.closeType = closeType;
        this.notifyListener = notifyListener;
    }

    public CloseType getCloseType() {
        return closeType;
    }

    public boolean isNotifyListener() {
        return notifyListener;
    }

    public enum CloseType {
        CLICK_CLOSE, CLICK_CONTENT
    }
}
