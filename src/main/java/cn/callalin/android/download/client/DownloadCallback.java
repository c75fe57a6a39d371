package cn.callalin.android.download.client;

/**
 * Receives the answer of a DownloadManager call on the main thread.
 */
public interface DownloadCallback<T> {
    void onResult(T result);
}
