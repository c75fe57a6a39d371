/*
 * Holds an ad click-style event: the ad space id, ad and item go to EventBase along with a
 * constant true flag, and the options are fixed at construction. The key-value list starts null
 * and the dialog flag starts false until their setters run.
 */
package cn.callalin.android.sdk.advert.event.target;

import cn.callalin.android.sdk.advert.ad.AdItemHandler;
import cn.callalin.android.sdk.advert.ad.AdOptions;
import cn.callalin.android.sdk.advert.bean.Ad;
import cn.callalin.android.sdk.advert.bean.AdItem;

import java.util.List;

public final class EventAIC extends EventBase {
    private final AdOptions adOptions;
    private List<AdItemHandler.KeyValue> keyValueList;
    private boolean fromDialog;

    public EventAIC(int adspaceId, Ad ad, AdItem item, AdOptions adOptions) {
        super(true, adspaceId, ad, item);
        this.adOptions = adOptions;
    }

    public AdOptions getAdOptions() {
        return adOptions;
    }

    public List<AdItemHandler.KeyValue> getKeyValueList() {
        return keyValueList;
    }

    public void setKeyValueList(List<AdItemHandler.KeyValue> keyValueList) {
        this.keyValueList = keyValueList;
    }

    public boolean isFromDialog() {
        return fromDialog;
    }

    public void setFromDialog(boolean fromDialog) {
        this.fromDialog = fromDialog;
    }
}
