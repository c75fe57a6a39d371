package cn.callalin.android.sdk.advert.ad;

/**
 * AdListener that is also told when the user leaves for an ad's target and when the ad is closed.
 */
public interface AdActionListener extends AdListener {
    void onLeaveApp();

    void onAdDismiss();
}
