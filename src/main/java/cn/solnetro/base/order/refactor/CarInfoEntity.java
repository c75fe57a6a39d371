package cn.solnetro.base.order.refactor;

import cn.callalin.android.ui.framework.mvp.BaseModel;

/**
 * The car of an order detail.
 */
public class CarInfoEntity implements BaseModel {

    private String carNo;
    private String vinNo;
    private String brand;
    private String logoUrl;

    public String getCarNo() {
        return carNo;
    }

    public void setCarNo(String carNo) {
        this.carNo = carNo;
    }

    public String getVinNo() {
        return vinNo;
    }

    public void setVinNo(String vinNo) {
        this.vinNo = vinNo;
    }

    public String getBrand() {
        return brand;
    }

    public void setBrand(String brand) {
        this.brand = brand;
    }

    public String getLogoUrl() {
        return logoUrl;
    }

    public void setLogoUrl(String logoUrl) {
        this.logoUrl = logoUrl;
    }
}
