/*
 * Receives a download's total length, progress, finished file or failure from
 * MultiThreadDownloader.
 */
package cn.callalin.android.core.download;

import java.io.File;

public interface DownloadCallback {
    public void onLength(int length);

    public void onProgress(int progress);

    public void onComplete(File file);

    public void onError();
}
