/*
 * Reacts to connectivity-change broadcasts. When an application is registered in AppConfig and the
 * network reports connected, it starts a new thread that asks TrackManager to submit stored
 * offline tracking records.
 */
package cn.callalin.android.sdk.advert.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import cn.callalin.android.core.config.AppConfig;
import cn.callalin.android.core.utils.NetworkUtils;
import cn.callalin.android.sdk.advert.track.TrackManager;

public class AdvertReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // Broadcasts that arrive before AppConfig holds an application are ignored.
        if (AppConfig.getApplication() == null) {
            return;
        }

        // 监听网络状态改变时统计
        if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction()) && NetworkUtils.isConnected()) {
            // This starts one new thread per qualifying broadcast. On that thread,
            // submitOfflineTracks deletes illegal track data and then hands the upload to
            // AdExecutor.
            new Thread() {
                @Override
                public void run() {
                    TrackManager.getInstance().submitOfflineTracks();
                }
            }.start();
        }
    }
}
