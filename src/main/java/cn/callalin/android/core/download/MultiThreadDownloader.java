/*
 * Downloads one URL with three threads into a preallocated file, splitting it into equal blocks
 * and keeping each thread's position in DownloadLogDao so an interrupted download can resume. The
 * constructor probes the length with a GET and loads saved positions. download() sizes the file
 * and resets the log unless it holds exactly one record per thread. It then starts a
 * DownloadThread for each unfinished block and polls them, reporting through the DownloadCallback.
 * stop() cancels the threads and ends the polling without clearing the log.
 */
package cn.callalin.android.core.download;

import cn.callalin.android.core.http.HttpClientWrapper;
import cn.callalin.android.core.utils.LogUtils;
import cn.callalin.android.core.utils.MiscUtils;

import java.io.File;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 下载进度说明：
 * threads 线程执行
 * threadProgress 文件下载线程信息
 * file 下载文件
 *
 */
public class MultiThreadDownloader {
    private String url;
    private File file;
    private DownloadThread[] threads;
    private int downloadedLength = 0;
    private DownloadCallback listener;
    private int totalLength = 0;
    private Map<Integer, Integer> threadProgress = new ConcurrentHashMap<>();
    private int blockSize;
    private DownloadLogDao dao;
    /**
     * Volatile because stop() runs on a different thread from the polling loop in download().
     */
    private volatile boolean stopped;

    public MultiThreadDownloader(String url, File file) {
        try {
            this.url = url;
            dao = DownloadLogDao.getInstance();
            if (!file.exists()) {
                // A missing file is created along with its parent folders; any failure here or in
                // the probe is only logged, leaving totalLength at 0.
                file.getParentFile().mkdirs();
                file.createNewFile();
            }

            this.file = file;
            threads = new DownloadThread[3];

            fetchFileInfo();
        } catch (Exception e) {
            LogUtils.debug("默认替换", e);
        }
    }

    /**
     * Synchronized so concurrent callers add to the shared total one at a time.
     */
    protected synchronized void addDownloaded(int len) {
        downloadedLength += len;
    }

    /**
     * Each call writes the whole position map to the database, not only this thread's entry.
     */
    protected synchronized void saveProgress(int threadId, int pos) {
        threadProgress.put(threadId, pos);
        dao.updateProgress(url, threadProgress);
    }

    private void fetchFileInfo() {
        HttpURLConnection conn = null;
        try {
            //第一步、创建URL
            URL url = new URL(HttpClientWrapper.resolveUrl(this.url));
            //第二步、打开HttpURLConnection
            conn = (HttpURLConnection) url.openConnection();
            //第三步、设置参数
            conn.setConnectTimeout(5000);//设置超时时间
            conn.setRequestMethod("GET");//设置请求方法为GET
            conn.setRequestProperty("Accept", "image/gif, image/jpeg, image/pjpeg, image/pjpeg, application/x-shockwave-flash, application/xaml+xml, application/vnd.ms-xpsdocument, application/x-ms-xbap, application/x-ms-application, application/vnd.ms-excel, application/vnd.ms-powerpoint, application/msword, */*");
            conn.setRequestProperty("Accept-Language", "zh-CN");
            conn.setRequestProperty("Referer", this.url);
            conn.setRequestProperty("Charset", "UTF-8");
            conn.setRequestProperty("User-Agent", "Mozilla/4.0 (compatible; MSIE 8.0; Windows NT 5.2; Trident/4.0; .NET CLR 1.1.4322; .NET CLR 2.0.50727; .NET CLR 3.0.04506.30; .NET CLR 3.0.4506.2152; .NET CLR 3.5.30729)");
            conn.setRequestProperty("Connection", "Keep-Alive");//设置客户端与服务连接类型
            //第四步、开启连接
            conn.connect();

            logHeaders(conn);
            //第五步、请求成功
            if (conn.getResponseCode() == 200) {
                // The length comes from Content-Length and is -1 when the server does not send it,
                // which download() treats as a failure.
                totalLength = conn.getContentLength();
                Map<Integer, Integer> logdata = dao.queryProgress(this.url);
                if (logdata.size() > 0) {
                    for (Map.Entry<Integer, Integer> entry : logdata.entrySet())
                        threadProgress.put(entry.getKey(), entry.getValue());//把每条线程已经下载的数据长度放入到progress中
                }

                // Saved positions count only when there is one per thread: three records for ids 1
                // to 3, e.g. 4, 4 and 2, sum to a downloadedLength of 10.
                if (threadProgress.size() == threads.length) {//如果已经下载过,则把所有线程下载的文件长度相加，得出downloadedLength
                    downloadedLength = 0;
                    for (int i = 0; i < threads.length; i++) {
                        downloadedLength += threadProgress.get(i + 1);
                    }

                    log("已经下载的长度" + downloadedLength);
                }

                //计算每条线程下载的数据长度
                blockSize = (0 == totalLength % threads.length ? totalLength / threads.length : totalLength / threads.length + 1);
            }
        } catch (Exception ex) {
            LogUtils.debug("默认替换", ex);
        } finally {
            if (conn != null)
                conn.disconnect();
        }
    }

    public int download() {
        // A constructor probe that failed is retried once here before giving up with onError.
        if (totalLength <= 0) {
            fetchFileInfo();
        }

        try {
            RandomAccessFile accessFile = new RandomAccessFile(this.file, "rw");
            if (totalLength <= 0) {
                accessFile.close();
                if (listener != null)
                    listener.onError();
                return downloadedLength;
            }

            // Sets the file to its full length before any thread writes to it.
            accessFile.setLength(totalLength);
            accessFile.close();

            if (listener != null)
                listener.onLength(totalLength);

            URL url = new URL(HttpClientWrapper.resolveUrl(this.url));

            // Without exactly one saved record per thread, old records are deleted and ids 1 to 3
            // are logged at 0, so the download starts over.
            if (threadProgress.size() != threads.length) {
                threadProgress.clear();
                dao.deleteLogs(this.url);
                for (int i = 0; i < threads.length; i++) {
                    threadProgress.put(i + 1, 0);//初始化每条线程已经下载的数据长度为0
                }

                dao.insertLogs(this.url, threadProgress, totalLength);
            }

            //开启线程进行下载
            for (int i = 0; i < threads.length; i++) {
                // A thread is started only if its saved position is below one block and the total
                // is still short; otherwise its slot stays null and polling skips it.
                if ((((int) threadProgress.get(i + 1)) < blockSize) && (downloadedLength < totalLength)) {
                    //该线程未完成下载时,继续下载
                    threads[i] = new DownloadThread(this, url, this.file, blockSize, threadProgress.get(i + 1), i + 1);//将block大小传入到线程类中

                    threads[i].setPriority(7);
                    threads[i].start();
                } else {
                    threads[i] = null;//表明第i+1个线程已经下载完成
                }
            }

            boolean notFinished = true;
            while (notFinished) {//循环判断所有线程是否完成下载
                // The loop checks about every 900 ms, so progress reports and stop requests lag by
                // up to that much.
                MiscUtils.sleep(900);
                notFinished = false;//假定全部线程下载完成
                for (int i = 0; i < threads.length; i++) {
                    if (threads[i] != null && !threads[i].isFinished()) {
                        notFinished = true;//如果发现有没完成的线程则设置标志为true

                        // A thread reporting -1 is replaced by a new one that starts from its last
                        // saved position.
                        if (threads[i].getDownloadLength() == -1) {
                            //如果下载失败,再重新下载
                            threads[i] = new DownloadThread(this, url, this.file, blockSize, threadProgress.get(i + 1), i + 1);//重新开辟下载线程
                            threads[i].setPriority(7);
                            threads[i].start();
                        }
                    }
                }

                // Stopping returns without deleting the log, so a new downloader for the same URL
                // loads the saved positions in fetchFileInfo.
                if (stopped) {
                    return downloadedLength;
                } else if (listener != null) {
                    //通知目前已经下载完成的数据长度
                    listener.onProgress(downloadedLength);
                }

            }

            // The log is cleared only after every started thread has finished.
            dao.deleteLogs(this.url);
            this.listener.onComplete(file);
        } catch (Exception e) {
            if (listener != null)
                listener.onError();

            LogUtils.debug("默认替换", e);
        }
        return downloadedLength;
    }

    public void stop() {
        if (threads != null) {
            for (DownloadThread t : threads) {
                if (t != null)
                    t.cancel();
            }
        }
        stopped = true;
    }

    // ////////////////////////////// 静态方法 /////////////////////////////////

    /**
     * 分析请求头信息
     *
     * @param conn 要分析的HTTP连接对象
     * @return 分析并装填好的Map对象
     */
    public static Map<String, String> parseHeaders(HttpURLConnection conn) {
        Map<String, String> headers = new LinkedHashMap<String, String>();
        // Indexes run until getHeaderField returns null; index 0 is usually the status line, whose
        // key is null, and a repeated key keeps only its last value.
        for (int i = 0; ; i++) {
            String value = conn.getHeaderField(i);
            if (value == null) {
                // 没有更多头字段
                break;
            }
            headers.put(conn.getHeaderFieldKey(i),
                    value);
        }
        return headers;
    }

    /**
     * 打印请求头信息
     *
     * @param conn 要分析的HTTP连接对象
     */
    public static void logHeaders(HttpURLConnection conn) {
        Map<String, String> headers = parseHeaders(conn);
        for (Map.Entry<String, String> header : headers.entrySet()) {
            log((header.getKey() != null ? header.getKey() + ":" : "")
                    + header.getValue());
        }
    }

    private static void log(String msg) {
    }

    public void setListener(DownloadCallback listener) {
        this.listener = listener;
    }
}
