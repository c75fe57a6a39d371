package cn.solnetro.branch.rush.bean;

import cn.callalin.android.ui.framework.mvp.BaseModel;
import cn.solnetro.base.order.bean.CarInfo;

/**
 * 诊断报告所用的车主车辆
 */
public class TestReportCarInfo implements BaseModel {

    private long id;
    private long userId;
    private String carNo;
    private String vinNo;
    private String carType;
    private long brandId;
    private String brandName;
    private long seriesId;
    private String seriesName;
    private long modelId;
    private String modelName;
    private String logo;
    /** Factory date, epoch milliseconds. */
    private long leaveFactoryTime;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getUserId() {
        return userId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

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

    public String getCarType() {
        return carType;
    }

    public void setCarType(String carType) {
        this.carType = carType;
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

    public long getSeriesId() {
        return seriesId;
    }

    public void setSeriesId(long seriesId) {
        this.seriesId = seriesId;
    }

    public String getSeriesName() {
        return seriesName;
    }

    public void setSeriesName(String seriesName) {
        this.seriesName = seriesName;
    }

    public long getModelId() {
        return modelId;
    }

    public void setModelId(long modelId) {
        this.modelId = modelId;
    }

    public String getModelName() {
        return modelName;
    }

    public void setModelName(String modelName) {
        this.modelName = modelName;
    }

    public String getLogo() {
        return logo;
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }

    /**
     * Takes brand, series and model from the car picker's choice; its ids are text, kept here as
     * numbers (0 when empty).
     */
    public void setInfo(CarInfo info) {
        brandId = toId(info.getBrandId());
        brandName = info.getBrandName();
        seriesId = toId(info.getSeriesId());
        seriesName = info.getSeriesName();
        modelId = toId(info.getStyleId());
        modelName = info.getStyleName();
        logo = info.getLogo();
        carType = (brandName == null ? "" : brandName) + (seriesName == null ? "" : seriesName)
                + (modelName == null ? "" : modelName);
    }

    private static long toId(String id) {
        try {
            return Long.parseLong(id);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public long getLeaveFactoryTime() {
        return leaveFactoryTime;
    }

    public void setLeaveFactoryTime(long leaveFactoryTime) {
        this.leaveFactoryTime = leaveFactoryTime;
    }
}
