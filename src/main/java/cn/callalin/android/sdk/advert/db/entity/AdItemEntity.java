package cn.callalin.android.sdk.advert.db.entity;

/**
 * Last view and click time of one advert in one ad space under one tag set.
 */
public class AdItemEntity {
    private Long id;
    private int spaceId;
    private int advertId;
    private String tagMd5;
    private long viewTime;
    private long clickTime;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public int getSpaceId() {
        return spaceId;
    }

    public void setSpaceId(int spaceId) {
        this.spaceId = spaceId;
    }

    public int getAdvertId() {
        return advertId;
    }

    public void setAdvertId(int advertId) {
        this.advertId = advertId;
    }

    public String getTagMd5() {
        return tagMd5;
    }

    public void setTagMd5(String tagMd5) {
        this.tagMd5 = tagMd5;
    }

    public long getViewTime() {
        return viewTime;
    }

    public void setViewTime(long viewTime) {
        this.viewTime = viewTime;
    }

    public long getClickTime() {
        return clickTime;
    }

    public void setClickTime(long clickTime) {
        this.clickTime = clickTime;
    }
}
