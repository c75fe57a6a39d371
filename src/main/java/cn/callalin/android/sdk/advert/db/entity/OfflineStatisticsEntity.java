package cn.callalin.android.sdk.advert.db.entity;

/**
 * A view that could not be tracked online, kept to be sent in one batch later.
 */
public class OfflineStatisticsEntity {
    private Long id;
    private int spaceId;
    private String advertId;
    private String resourceId;
    private long offlineTime;

    public Long getId() {
        return id;
    }

    public int getSpaceId() {
        return spaceId;
    }

    public void setSpaceId(int spaceId) {
        this.spaceId = spaceId;
    }

    public String getAdvertId() {
        return advertId;
    }

    public void setAdvertId(String advertId) {
        this.advertId = advertId;
    }

    public String getResourceId() {
        return resourceId;
    }

    public void setResourceId(String resourceId) {
        this.resourceId = resourceId;
    }

    public long getOfflineTime() {
        return offlineTime;
    }

    public void setOfflineTime(long offlineTime) {
        this.offlineTime = offlineTime;
    }
}
