package cn.callalin.android.sdk.advert.util;

import cn.callalin.android.sdk.advert.db.utils.AdvertDbUtils;
import cn.callalin.android.sdk.advert.track.TrackManager;

/**
 * Work done once the SDK is set up: drop expired cached ads, send the tracks kept while offline.
 */
public class AdInitializer {

    /**
     * Runs on a background task after AdManager's first use.
     */
    public static void init() {
        try {
            AdvertDbUtils.deleteExpiredData();
            TrackManager.getInstance().submitOfflineTracks();
        } catch (Exception e) {
            AdLogger.logError("AdInitializer.init:" + e);
        }
    }

    /**
     * Runs when the app starts the SDK in the background (AdManager.initBackground).
     */
    public static void initBackground() {
        AdExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                init();
            }
        });
    }
}
