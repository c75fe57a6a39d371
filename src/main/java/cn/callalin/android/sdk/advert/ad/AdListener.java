package cn.callalin.android.sdk.advert.ad;

import java.util.List;

/**
 * Told how loading an ad slot ended.
 */
public interface AdListener {
    void onAdLoaded(List<AdItemHandler> adItemHandlers);

    void onReceiveError(Throwable error);
}
