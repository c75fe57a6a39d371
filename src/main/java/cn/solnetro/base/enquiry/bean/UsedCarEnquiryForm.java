package cn.solnetro.base.enquiry.bean;

import cn.callalin.android.ui.framework.mvp.BaseModel;
import java.util.List;

/**
 * The used-car (sell) enquiry form (enquiry/createUsedCar.htm). Dates are millisecond timestamps.
 */
public class UsedCarEnquiryForm implements BaseModel {

    private String carNo;
    private String content;
    private Long brandId;
    private String brand;
    private Long seriesId;
    private String series;
    private Long modelId;
    private String model;
    private String logoUrl;
    private Long boardDate;
    private int mileage;
    private List<String> looksImageList;
    private List<String> consoleImageList;
    private int transferCount;
    private int attribute;
    private String useType;
    private Long insuranceExpiredDate;
    private Long annualExpiredDate;
    private String ownerType;
    private String cityCode;
    private String payPassword;

    public String getCarNo() {
        return carNo;
    }

    public void setCarNo(String carNo) {
        this.carNo = carNo;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public Long getBrandId() {
        return brandId;
    }

    public void setBrandId(Long brandId) {
        this.brandId = brandId;
    }

    public String getBrand() {
        return brand;
    }

    public void setBrand(String brand) {
        this.brand = brand;
    }

    public Long getSeriesId() {
        return seriesId;
    }

    public void setSeriesId(Long seriesId) {
        this.seriesId = seriesId;
    }

    public String getSeries() {
        return series;
    }

    public void setSeries(String series) {
        this.series = series;
    }

    public Long getModelId() {
        return modelId;
    }

    public void setModelId(Long modelId) {
        this.modelId = modelId;
    }

    public String getModel() {
        return model;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public String getLogoUrl() {
        return logoUrl;
    }

    public void setLogoUrl(String logoUrl) {
        this.logoUrl = logoUrl;
    }

    public Long getBoardDate() {
        return boardDate;
    }

    public void setBoardDate(Long boardDate) {
        this.boardDate = boardDate;
    }

    public int getMileage() {
        return mileage;
    }

    public void setMileage(int mileage) {
        this.mileage = mileage;
    }

    public List<String> getLooksImageList() {
        return looksImageList;
    }

    public void setLooksImageList(List<String> looksImageList) {
        this.looksImageList = looksImageList;
    }

    public List<String> getConsoleImageList() {
        return consoleImageList;
    }

    public void setConsoleImageList(List<String> consoleImageList) {
        this.consoleImageList = consoleImageList;
    }

    public int getTransferCount() {
        return transferCount;
    }

    public void setTransferCount(int transferCount) {
        this.transferCount = transferCount;
    }

    public int getAttribute() {
        return attribute;
    }

    public void setAttribute(int attribute) {
        this.attribute = attribute;
    }

    public String getUseType() {
        return useType;
    }

    public void setUseType(String useType) {
        this.useType = useType;
    }

    public Long getInsuranceExpiredDate() {
        return insuranceExpiredDate;
    }

    public void setInsuranceExpiredDate(Long insuranceExpiredDate) {
        this.insuranceExpiredDate = insuranceExpiredDate;
    }

    public Long getAnnualExpiredDate() {
        return annualExpiredDate;
    }

    public void setAnnualExpiredDate(Long annualExpiredDate) {
        this.annualExpiredDate = annualExpiredDate;
    }

    public String getOwnerType() {
        return ownerType;
    }

    public void setOwnerType(String ownerType) {
        this.ownerType = ownerType;
    }

    public String getCityCode() {
        return cityCode;
    }

    public void setCityCode(String cityCode) {
        this.cityCode = cityCode;
    }

    public String getPayPassword() {
        return payPassword;
    }

    public void setPayPassword(String payPassword) {
        this.payPassword = payPassword;
    }
}
