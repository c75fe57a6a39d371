/*
 * Relays download-service events into the app's DownloadManager as an unbound background service.
 * On creation it registers a DownloadServiceConnection with DownloadManager.bindService, and on
 * destruction it unregisters it. Each callback runs the connection's own handling through super,
 * then passes the same data to the matching DownloadManager notify method so in-process listeners
 * hear about progress, status changes, completion and removal.
 */
package cn.callalin.android.download.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import cn.callalin.android.download.DownloadProgress;
import cn.callalin.android.download.DownloadStatusChange;
import cn.callalin.android.download.client.DownloadManager;
import cn.callalin.android.download.client.DownloadServiceConnection;

import java.util.List;

public class DownloadMonitorService extends Service {
    private DownloadServiceConnection listener = new DownloadServiceConnection() {
        @Override
        public void onProgress(List<DownloadProgress> progressList) {
            super.onProgress(progressList);
            DownloadManager.getInstance().notifyProgress(progressList);
        }

        @Override
        public void onStatusChanged(DownloadStatusChange statusChange) {
            super.onStatusChanged(statusChange);
            DownloadManager.getInstance().notifyStatusChange(statusChange);
        }

        @Override
        public void onDownloadComplete(long taskId) {
            super.onDownloadComplete(taskId);
            DownloadManager.getInstance().notifyDownloadComplete(taskId);
        }

        @Override
        public void onRemoved(long taskId) {
            super.onRemoved(taskId);
            DownloadManager.getInstance().notifyRemoved(taskId);
        }
    };

    @Override
    public void onCreate() {
        DownloadManager.getInstance().bindService(listener);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        DownloadManager.getInstance().unbindService(listener);
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means this service can only be started, never bound.
        return null;
    }
}
