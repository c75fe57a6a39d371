/*
 * Keeps one MultiThreadDownloader per URL behind a shared instance. startDownload builds the
 * downloader, registers it with a wrapped callback and runs download() on a new thread, and
 * stopDownload stops it. The wrapped onComplete drops the entry and closes the DownloadLogDao once
 * no downloads remain. The tasks map is the lock for every read or write of it.
 */
package cn.callalin.android.core.download;

import cn.callalin.android.core.utils.LogUtils;

import java.io.File;
import java.util.HashMap;

public class DownloadTaskManager {

    private HashMap<String, MultiThreadDownloader> tasks = new HashMap<String, MultiThreadDownloader>();
    private static DownloadTaskManager instance;

    private DownloadTaskManager() {
    }

    public static synchronized DownloadTaskManager getInstance() {
        if (instance == null)
            instance = new DownloadTaskManager();

        return instance;
    }

    public int startDownload(final String url, final File file, final DownloadCallback callback) {
        // Built before taking the lock, so the downloader's constructor, which probes the file
        // length over HTTP, runs on the caller's thread.
        final MultiThreadDownloader task = new MultiThreadDownloader(url, file);
        synchronized (tasks) {
            // A second start for the same URL stops the running downloader and replaces it.
            if (tasks.containsKey(url)) {
                stopDownload(url);
                tasks.remove(url);
            }
            tasks.put(url, task);

            attachListener(url, callback);
        }

        new Thread() {
            public void run() {
                task.download();
            }
        }.start();

        return 1;
    }

    public void stopDownload(String url) {
        LogUtils.info("info", "stopDownload : " + url);

        MultiThreadDownloader task;
        synchronized (tasks) {
            task = tasks.get(url);
        }
        LogUtils.info("info", "stopDownload : " + task);
        // The entry stays in the map after stopping; it leaves only on completion or when the URL
        // is started again.
        if (task != null) {
            task.stop();
        }
    }

    /**
     * Can be called again to swap the callback on a running download; does nothing when the URL
     * has no task.
     */
    public void attachListener(final String url, final DownloadCallback callback) {
        MultiThreadDownloader task;
        synchronized (tasks) {
            task = tasks.get(url);
        }
        if (task != null) {
            task.setListener(new DownloadCallback() {

                @Override
                public void onLength(int length) {
                    if (callback != null)
                        callback.onLength(length);
                }

                @Override
                public void onProgress(int progress) {
                    if (callback != null)
                        callback.onProgress(progress);
                }

                @Override
                public void onComplete(File file) {
                    synchronized (tasks) {
                        tasks.remove(url);

                        // Closing the DAO when the last task finishes lets a later download reopen
                        // it through getInstance().
                        if (tasks.size() == 0)
                            DownloadLogDao.getInstance().close();
                    }

                    if (callback != null)
                        callback.onComplete(file);
                }

                @Override
                public void onError() {
                    if (callback != null)
                        callback.onError();
                }
            });
        }
    }
}
