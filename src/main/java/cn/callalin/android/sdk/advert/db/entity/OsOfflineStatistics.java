package cn.callalin.android.sdk.advert.db.entity;

/**
 * A third-party monitor URL kept to be called when the network is back.
 */
public class OsOfflineStatistics {
    private Long id;
    private String trackUrl;
    private long createTime = System.currentTimeMillis();

    public long getId() {
        return id == null ? 0 : id;
    }

    public String getTrackUrl() {
        return trackUrl;
    }

    public void setTrackUrl(String trackUrl) {
        this.trackUrl = trackUrl;
    }

    public long getCreateTime() {
        return createTime;
    }
}
