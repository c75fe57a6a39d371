package cn.callalin.android.sdk.advert.ad;

import android.content.Context;
import android.content.SharedPreferences;

import cn.callalin.android.core.config.AppConfig;
import cn.callalin.android.sdk.advert.bean.Ad;

/**
 * Remembers how often and when each dialog-like ad (the full-screen drop ad) was shown.
 */
public class AdDialogManager {
    private static final AdDialogManager instance = new AdDialogManager();

    public static AdDialogManager getInstance() {
        return instance;
    }

    private SharedPreferences prefs() {
        return AppConfig.getApplication().getSharedPreferences("__ad_dialog__", Context.MODE_PRIVATE);
    }

    public void recordDialogShow(Ad ad) {
        if (ad == null) {
            return;
        }
        SharedPreferences prefs = prefs();
        prefs.edit()
                .putInt("count_" + ad.getId(), prefs.getInt("count_" + ad.getId(), 0) + 1)
                .putLong("time_" + ad.getId(), System.currentTimeMillis())
                .apply();
    }

    public int getShowCount(int adId) {
        return prefs().getInt("count_" + adId, 0);
    }

    public long getLastShowTime(int adId) {
        return prefs().getLong("time_" + adId, 0);
    }
}
