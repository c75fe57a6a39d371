package cn.callalin.android.sdk.advert.ad;

import cn.callalin.android.sdk.advert.bean.Ad;

/**
 * Callback of AdLoader.
 */
interface AdLoadListener {
    void onLoaded(Ad ad);

    void onFailure(Exception e);
}
