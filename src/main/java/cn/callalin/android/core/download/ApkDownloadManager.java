/*
 * Starts and stops single-threaded APK downloads keyed by URL through one shared instance.
 * startDownload makes a timestamp-named .apk file in the cache directory, registers an
 * ApkDownloadTask for the URL and hands it to AppConfig.runTask. stopDownload cancels that task
 * and drops it from the map.
 */
package cn.callalin.android.core.download;

import cn.callalin.android.core.config.AppConfig;
import cn.callalin.android.core.utils.LogUtils;
import cn.callalin.android.core.utils.StorageUtils;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class ApkDownloadManager {
    private Map<String, ApkDownloadTask> tasks = new HashMap<>();

    private static ApkDownloadManager instance = new ApkDownloadManager();

    public synchronized static ApkDownloadManager getInstance() {
        return instance;
    }

    public void startDownload(String url) {
        // Starting a URL that is already downloading cancels the earlier task first, and the new
        // task then takes its place in the map.
        if (tasks.containsKey(url)) {
            stopDownload(url);
        }
        File dir = new File(getCacheDir());
        if (!dir.exists()) {
            dir.mkdirs();
        }
        // The name comes from the current time in milliseconds, so a restart of the same URL
        // writes to a new file rather than the old one.
        File file = new File(getCacheDir(), System.currentTimeMillis() + ".apk");
        try {
            file.createNewFile();
        } catch (Exception e) {
            LogUtils.debug("默认替换", e);
        }
        ApkDownloadTask task = new ApkDownloadTask(url, file);
        tasks.put(url, task);
        AppConfig.runTask(task);
    }

    public void stopDownload(String url) {
        if (tasks.containsKey(url) && tasks.get(url) != null) {
            tasks.get(url).cancel();
            tasks.remove(url);
        }
    }

    public static String getCacheDir() {
        // Uses an apk folder under the external cache when StorageUtils reports one, otherwise
        // cache/apk under the internal cache path.
        return StorageUtils.getExternalCacheDir() != null ? StorageUtils.getExternalCacheDir() + "/apk" :
                StorageUtils.getCacheDirPath() + "/cache/apk";
    }
}
