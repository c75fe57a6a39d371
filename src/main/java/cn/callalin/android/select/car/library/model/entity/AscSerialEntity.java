package cn.callalin.android.select.car.library.model.entity;

import cn.callalin.android.ui.framework.mvp.BaseModel;

import java.io.Serializable;

/**
 * 车系；equals 和 hashCode 只看 id。价格单位与 AscCarEntity.price 相同（元）。
 */
public class AscSerialEntity implements BaseModel, Serializable {
    public static final int LOCAL_ID_ALL = -111;
    public static final AscSerialEntity ALL = new AscSerialEntity();

    static {
        ALL.setId(LOCAL_ID_ALL);
        ALL.setName("全部车系");
    }

    private long id;
    private String name;
    private String logoUrl;
    private long brandId;
    private String brandName;
    private long minPrice;
    private long maxPrice;

    @Override
    public boolean equals(Object o) {
        return this == o || o instanceof AscSerialEntity && id == ((AscSerialEntity) o).id;
    }

    @Override
    public int hashCode() {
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

    public long getBrandId() {
        return brandId;
    }

    public void setBrandId(long brandId) {
        this.brandId = brandId;
    }

    public String getBrandName() {
        return brandName;
    }

    public void setBrandName(String brandName) {
        this.brandName = brandName;
    }

    public long getMinPrice() {
        return minPrice;
    }

    public void setMinPrice(long minPrice) {
        this.minPrice = minPrice;
    }

    public long getMaxPrice() {
        return maxPrice;
    }

    public void setMaxPrice(long maxPrice) {
        this.maxPrice = maxPrice;
    }
}
