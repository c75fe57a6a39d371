package cn.callalin.android.download;

import cn.callalin.android.download.client.DownloadManager;

import com.alibaba.fastjson.JSON;

import java.io.Serializable;

/**
 * One download task, a row of t_download in the "downloadmanager" database. Status values are the
 * bit flags of DownloadManager.STATUS_FLAGS (1 queued, 2 waiting to retry, 4 waiting for network,
 * 8 running, 16 paused, 32 finished, 64 failed, 128 file error, 256 stopped, 512 incomplete).
 */
public class DownloadEntity implements Serializable {

    private Long id;
    private String url;
    private String title;
    private String packageName;
    private boolean notification;
    private String downloadGroup;
    private String mimeType;
    /**
     * JSON list of DownloadManager.Request.Header
     */
    private String headers;
    private int retryCount;
    private String storePath;
    private int downloadStatus;
    private long contentLength;
    private long downloadedLength;
    private String etag;
    private long createTime;
    private long finishTime;
    /**
     * 1 wifi, 2 mobile
     */
    private int allowNetworkType = 3;

    public static DownloadEntity createFromRequest(DownloadManager.Request request) {
        DownloadEntity entity = new DownloadEntity();
        entity.url = request.url;
        entity.title = request.title;
        entity.packageName = request.packageName;
        entity.notification = request.notification;
        entity.downloadGroup = request.category;
        entity.mimeType = request.mimeType;
        if (request.headers != null && !request.headers.isEmpty()) {
            entity.headers = JSON.toJSONString(request.headers);
        }
        entity.retryCount = request.retryCount;
        entity.downloadStatus = 0;
        entity.createTime = System.currentTimeMillis();
        return entity;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getPackageName() {
        return packageName;
    }

    public boolean isNotification() {
        return notification;
    }

    public void setNotification(boolean notification) {
        this.notification = notification;
    }

    public String getDownloadGroup() {
        return downloadGroup;
    }

    public String getMimeType() {
        return mimeType;
    }

    public void setMimeType(String mimeType) {
        this.mimeType = mimeType;
    }

    public String getHeaders() {
        return headers;
    }

    public int getRetryCount() {
        return retryCount;
    }

    public String getStorePath() {
        return storePath;
    }

    public void setStorePath(String storePath) {
        this.storePath = storePath;
    }

    public int getDownloadStatus() {
        return downloadStatus;
    }

    public void setDownloadStatus(int downloadStatus) {
        this.downloadStatus = downloadStatus;
    }

    public long getContentLength() {
        return contentLength;
    }

    public void setContentLength(long contentLength) {
        this.contentLength = contentLength;
    }

    public long getDownloadedLength() {
        return downloadedLength;
    }

    public void setDownloadedLength(long downloadedLength) {
        this.downloadedLength = downloadedLength;
    }

    public String getEtag() {
        return etag;
    }

    public void setEtag(String etag) {
        this.etag = etag;
    }

    public long getCreateTime() {
        return createTime;
    }

    public long getFinishTime() {
        return finishTime;
    }

    public void setFinishTime(long finishTime) {
        this.finishTime = finishTime;
    }

    public int getAllowNetworkType() {
        return allowNetworkType;
    }

    public void setAllowNetworkType(int allowNetworkType) {
        this.allowNetworkType = allowNetworkType;
    }
}
