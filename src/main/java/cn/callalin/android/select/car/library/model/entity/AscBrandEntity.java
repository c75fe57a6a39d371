/*
 * Brand record whose identity is its id alone, so equals and hashCode ignore name, logo and every
 * other field. The static ALL entry, with local id -111 and the name "全部品牌" (all brands), gives
 * lists a shared all-brands row, and the static equals compares two possibly null brands.
 */
package cn.callalin.android.select.car.library.model.entity;

import cn.callalin.android.ui.framework.mvp.BaseModel;

import java.io.Serializable;

public class AscBrandEntity implements BaseModel, Serializable {
    public static final int LOCAL_ID_ALL = -111;
    /**
     * One shared mutable instance: its setters change it for every holder, and any brand whose id
     * is -111 equals it.
     */
    public static final AscBrandEntity ALL = new AscBrandEntity();

    static {
        ALL.setId(LOCAL_ID_ALL);
        ALL.setName("全部品牌");
    }

    public static boolean equals(AscBrandEntity item1, AscBrandEntity item2) {
        // Both null gives true, exactly one null gives false, otherwise ids decide; e.g.
        // equals(ALL, a brand with id -111) is true.
        return (item1 == null && item2 == null) || (item1 != null && item1.equals(item2)) || (item2 != null && item2.equals(item1));
    }

    private long id;
    private String name;
    private String logoUrl;
    private String firstLetter;
    private String country;
    private String homeUrl;
    private long articleId = -1;

    @Override
    public boolean equals(Object o) {
        return this == o || o instanceof AscBrandEntity && id == ((AscBrandEntity) o).id;
    }

    @Override
    public int hashCode() {
        // Folds the two halves of id the way Long.hashCode does: for id -111 the high word is all
        // ones, so the result is 110. Changing id while the entity sits in a hash set or map
        // strands it under its old bucket.
        return (int) (id ^ (id >>> 32));
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getLogoUrl() {
        return logoUrl;
    }

    public void setLogoUrl(String logoUrl) {
        this.logoUrl = logoUrl;
    }

    public String getFirstLetter() {
        return firstLetter;
    }

    public void setFirstLetter(String firstLetter) {
        this.firstLetter = firstLetter;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getHomeUrl() {
        return homeUrl;
    }

    public void setHomeUrl(String homeUrl) {
        this.homeUrl = homeUrl;
    }

    public long getArticleId() {
        return articleId;
    }

    public void setArticleId(long articleId) {
        this.articleId = articleId;
    }
}
