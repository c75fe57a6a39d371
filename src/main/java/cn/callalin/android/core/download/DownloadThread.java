package cn.callalin.android.core.download;

import cn.callalin.android.core.utils.IoUtils;
import cn.callalin.android.core.utils.LogUtils;

import java.io.File;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 多线程下载中的一条线程：下载第 threadId 块（每块 blockSize 字节）中尚未下载的部分，
 * 写入文件的对应位置，并把进度交给下载器保存。失败时 getDownloadLength() 为 -1。
 */
class DownloadThread extends Thread {

    private final MultiThreadDownloader downloader;
    private final URL url;
    private final File file;
    private final int blockSize;
    private final int threadId;
    private volatile int downloadLength;
    private volatile boolean finished;
    private volatile boolean cancelled;

    DownloadThread(MultiThreadDownloader downloader, URL url, File file, int blockSize, Integer downloadLength, int threadId) {
        this.downloader = downloader;
        this.url = url;
        this.file = file;
        this.blockSize = blockSize;
        this.downloadLength = downloadLength == null ? 0 : downloadLength;
        this.threadId = threadId;
    }

    @Override
    public void run() {
        if (downloadLength >= blockSize) {
            finished = true;
            return;
        }
        HttpURLConnection conn = null;
        InputStream in = null;
        RandomAccessFile out = null;
        try {
            int start = blockSize * (threadId - 1) + downloadLength;
            int end = blockSize * threadId - 1;
            conn = (HttpURLConnection) url.openConnection();
            conn.setConnectTimeout(5000);
            conn.setReadTimeout(15000);
            conn.setRequestMethod("GET");
            conn.setRequestProperty("Range", "bytes=" + start + "-" + end);
            int code = conn.getResponseCode();
            if (code != 206 && code != 200) {
                throw new java.io.IOException("HTTP " + code);
            }
            in = conn.getInputStream();
            if (code == 200) {
                // The server ignored the range: skip to this block's start.
                long skipped = 0;
                while (skipped < start) {
                    long n = in.skip(start - skipped);
                    if (n <= 0) {
                        break;
                    }
                    skipped += n;
                }
            }
            out = new RandomAccessFile(file, "rwd");
            out.seek(start);
            byte[] buffer = new byte[8192];
            int remaining = end - start + 1;
            int len;
            while (!cancelled && remaining > 0 && (len = in.read(buffer, 0, Math.min(buffer.length, remaining))) != -1) {
                out.write(buffer, 0, len);
                remaining -= len;
                downloadLength += len;
                downloader.saveProgress(threadId, downloadLength);
                downloader.addDownloaded(len);
            }
            finished = true;
        } catch (Exception e) {
            LogUtils.debug("DownloadThread", e);
            downloadLength = -1;
        } finally {
            IoUtils.closeQuietly(in);
            IoUtils.closeQuietly(out);
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    public boolean isFinished() {
        return finished;
    }

    /**
     * 已下载的长度，失败时为 -1
     */
    public int getDownloadLength() {
        return downloadLength;
    }

    public void cancel() {
        cancelled = true;
    }
}
