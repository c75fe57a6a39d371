package cn.callalin.android.sdk.advert.util;

/**
 * Named statistic events of the SDK (startup ad steps). Recorded into the SDK log of the ad space.
 */
public class AdStatistics {

    public static void record(String event, int adId) {
        AdLogger.log(adId, "[stat]" + event);
    }
}
