/*
 * Starts and cancels APK downloads on one shared instance, keeping one DownloadThread per URL in a
 * map. startDownload replaces any running download for the same URL, creates a timestamp-named
 * .apk file in the cache directory and hands the thread to AppConfig.runTask. DownloadThread calls
 * cancelDownload itself when it finishes or fails, which removes its map entry.
 */
package cn.solnetro.base.common.helper;

import cn.callalin.android.core.config.AppConfig;
import cn.callalin.android.core.utils.LogUtils;
import cn.callalin.android.core.utils.StorageUtils;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * 下载Apk
 */
public class ApkDownloadHelper {

    private static ApkDownloadHelper instance = new ApkDownloadHelper();

    /**
     * 保存下载的路径和下载线程
     */
    private Map<String, DownloadThread> tasks = new HashMap<String, DownloadThread>();

    public static synchronized ApkDownloadHelper getInstance() {
        return instance;
    }

    /**
     * 开始下载
     */
    public void startDownload(String url) {

        // Restarting the same URL cancels the earlier thread first, so the map keeps only the
        // newest thread for that URL. The old thread stops at its next read.
        if (tasks.containsKey(url)) {
            cancelDownload(url);
        }
        File file = new File(getCacheDir());
        if (!file.exists()) {
            file.mkdirs();
        }

        // The millisecond timestamp gives each download its own file, even for a repeated URL.
        File targetFile = new File(getCacheDir(), System.currentTimeMillis() + ".apk");
        try {
            targetFile.createNewFile();
        } catch (Exception e) {
            LogUtils.logException("默认替换", e);
        }
        DownloadThread thread = new DownloadThread(url, targetFile);
        tasks.put(url, thread);
        AppConfig.runTask(thread);
    }

    /**
     * 取消下载
     */
    public void cancelDownload(String url) {
        if (tasks.containsKey(url) && tasks.get(url) != null) {
            tasks.get(url).cancel();
            tasks.remove(url);
        }
    }

    /**
     * 获取下载路径
     */
    public static String getCacheDir() {
        // Uses "<external cache>/apk" when an external cache directory exists, and "<cache
        // path>/cache/apk" otherwise.
        return StorageUtils.getExternalCacheDir() != null ? StorageUtils.getExternalCacheDir() + "/apk" : StorageUtils.getCacheDirPath() + "/cache/apk";
    }
}
