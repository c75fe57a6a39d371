package cn.solnetro.base.order.bean;

import cn.callalin.android.ui.framework.mvp.BaseModel;

/**
 * A car as the car lookup (car-info/car.htm) and the car picker give it: plate, VIN, brand, series and model (style). Ids are kept as text.
 */
public class CarInfo implements BaseModel {

    private String carNo;
    private String vin;
    private String brandId;
    private String brandName;
    private String seriesId;
    private String seriesName;
    private String styleId;
    private String styleName;
    private String logo;
    private String insuranceDueTime;

    public String getCarNo() {
        return carNo;
    }

    public void setCarNo(String carNo) {
        this.carNo = carNo;
    }

    public String getVin() {
        return vin;
    }

    public void setVin(String vin) {
        this.vin = vin;
    }

    public String getBrandId() {
        return brandId;
    }

    public void setBrandId(String brandId) {
        this.brandId = brandId;
    }

    public String getBrandName() {
        return brandName;
    }

    public void setBrandName(String brandName) {
        this.brandName = brandName;
    }

    public String getSeriesId() {
        return seriesId;
    }

    public void setSeriesId(String seriesId) {
        this.seriesId = seriesId;
    }

    public String getSeriesName() {
        return seriesName;
    }

    public void setSeriesName(String seriesName) {
        this.seriesName = seriesName;
    }

    public String getStyleId() {
        return styleId;
    }

    public void setStyleId(String styleId) {
        this.styleId = styleId;
    }

    public String getStyleName() {
        return styleName;
    }

    public void setStyleName(String styleName) {
        this.styleName = styleName;
    }

    public String getLogo() {
        return logo;
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }

    /** The series and model (style) names, as shown after the brand. */
    public String getCarDesc() {
        return (seriesName == null ? "" : seriesName) + (styleName == null ? "" : styleName);
    }

    public String getInsuranceDueTime() {
        return insuranceDueTime;
    }

    public void setInsuranceDueTime(String insuranceDueTime) {
        this.insuranceDueTime = insuranceDueTime;
    }
}
