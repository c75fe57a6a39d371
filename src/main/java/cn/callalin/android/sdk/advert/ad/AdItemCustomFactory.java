package cn.callalin.android.sdk.advert.ad;

import android.content.Context;

import cn.callalin.android.sdk.advert.bean.Ad;
import cn.callalin.android.sdk.advert.bean.AdItem;

/**
 * Lets an app build its own view for an ad item; returning null keeps the SDK's view.
 */
public interface AdItemCustomFactory {
    AdItemView createAdItemView(Context context, Ad ad, AdItem adItem, AdOptions adOptions);
}
