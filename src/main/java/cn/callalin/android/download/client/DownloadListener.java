package cn.callalin.android.download.client;

import cn.callalin.android.download.DownloadProgress;
import cn.callalin.android.download.DownloadStatusChange;

import java.util.List;

/**
 * In-process listener of DownloadManager (fed by DownloadMonitorService).
 */
public interface DownloadListener {
    void onProgress(List<DownloadProgress> progressList);

    void onStatusChanged(DownloadStatusChange statusChange);

    void onDownloadComplete(long taskId);

    void onRemoved(long taskId);
}
