/*
 * Car model record carrying price, series and brand links, sale flags and display text. Identity
 * rests only on id, so equals and hashCode ignore every other field. The static ALL entry, with id
 * -111 and the name "全部车型" (all models), gives selection lists an all-models row, and the static
 * equals compares two possibly null cars the same way AscBrandEntity does.
 */
package cn.callalin.android.select.car.library.model.entity;

import cn.callalin.android.ui.framework.mvp.BaseModel;

import java.io.Serializable;

public class AscCarEntity implements BaseModel, Serializable {
    public static final int LOCAL_ID_ALL = -111;
    /**
     * Single shared instance: its setters affect every user, and any car whose id is also -111
     * equals it.
     */
    public static final AscCarEntity ALL = new AscCarEntity();

    static {
        ALL.setId(LOCAL_ID_ALL);
        ALL.setName("全部车型");
    }

    public static boolean equals(AscCarEntity item1, AscCarEntity item2) {
        // Checks run in order: both null returns true; a null paired with a non-null returns
        // false, since x.equals(null) is false; two non-null cars match when their ids match.
        return (item1 == null && item2 == null) || (item1 != null && item1.equals(item2)) || (item2 != null && item2.equals(item1));
    }

    private long id;
    private String name;
    private long price;
    private String imageUrl;
    private String serialLogoUrl;
    /**
     * serialId and brandId tie this car to its series and brand by id, while serialName and
     * brandName hold their names as plain copies that nothing here keeps in step.
     */
    private long serialId;
    private String serialName;
    private long brandId;
    private String brandName;
    private String year;
    private int saleStatus = 0;
    private String transmission;
    private int attention;
    private int canPk;
    private long dealerPrice;
    private boolean hasHot;
    private String shortInfo;
    private long userPriceCount;
    private boolean stopProductionOnSale;
    private boolean newEnergy;
    private boolean newCar;

    @Override
    public boolean equals(Object o) {
        // Only id is compared, so a car reloaded with a new price or saleStatus still equals the
        // old copy, and a subclass instance with the same id counts as equal too.
        return this == o || o instanceof AscCarEntity && id == ((AscCarEntity) o).id;
    }

    public int getAttention() {
        return attention;
    }

    public void setAttention(int attention) {
        this.attention = attention;
    }

    @Override
    public int hashCode() {
        // Matches equals by hashing only id, folding its high and low 32 bits; for id 5 the result
        // is 5. Keep id unchanged while the car is a HashMap key or a HashSet member, or lookups
        // miss it.
        return (int) (id ^ (id >>> 32));
    }

    public int getCanPk() {
        return canPk;
    }

    public void setCanPk(int canPk) {
        this.canPk = canPk;
    }

    public long getDealerPrice() {
        return dealerPrice;
    }

    public void setDealerPrice(long dealerPrice) {
        this.dealerPrice = dealerPrice;
    }

    public boolean isHasHot() {
        return hasHot;
    }

    public void setHasHot(boolean hasHot) {
        this.hasHot = hasHot;
    }

    public String getShortInfo() {
        return shortInfo;
    }

    public void setShortInfo(String shortInfo) {
        this.shortInfo = shortInfo;
    }

    public long getUserPriceCount() {
        return userPriceCount;
    }

    public void setUserPriceCount(long userPriceCount) {
        this.userPriceCount = userPriceCount;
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

    public long getPrice() {
        return price;
    }

    public void setPrice(long price) {
        this.price = price;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getSerialLogoUrl() {
        return serialLogoUrl;
    }

    public void setSerialLogoUrl(String serialLogoUrl) {
        this.serialLogoUrl = serialLogoUrl;
    }

    public long getSerialId() {
        return serialId;
    }

    public void setSerialId(long serialId) {
        this.serialId = serialId;
    }

    public String getSerialName() {
        return serialName;
    }

    public void setSerialName(String serialName) {
        this.serialName = serialName;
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

    public String getYear() {
        return year;
    }

    public void setYear(String year) {
        this.year = year;
    }

    public int getSaleStatus() {
        return saleStatus;
    }

    public void setSaleStatus(int saleStatus) {
        this.saleStatus = saleStatus;
    }

    public String getTransmission() {
        return transmission;
    }

    public void setTransmission(String transmission) {
        this.transmission = transmission;
    }

    public boolean isStopProductionOnSale() {
        return stopProductionOnSale;
    }

    public void setStopProductionOnSale(boolean stopProductionOnSale) {
        this.stopProductionOnSale = stopProductionOnSale;
    }

    public boolean isNewEnergy() {
        return newEnergy;
    }

    public void setNewEnergy(boolean newEnergy) {
        this.newEnergy = newEnergy;
    }

    public boolean isNewCar() {
        return newCar;
    }

    public void setNewCar(boolean newCar) {
        this.newCar = newCar;
    }
}
