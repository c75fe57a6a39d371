/*
 * Plain data holder for the second-hand-car details of an enquiry, linked by enquiryId. Dates,
 * image lists and owner data are kept as Strings and counts as ints, exactly as set; no member
 * parses, validates or derives anything, so none of their format or range rules are enforced by
 * this class.
 */
package cn.solnetro.base.enquiry.bean;

import cn.callalin.android.ui.framework.mvp.BaseModel;

public class EnquirySecondCarEntity implements BaseModel {
    /**
     * Primitive long: an unset id reads 0, not null.
     */
    private long enquiryId;

    /**
     * Held as text, like registerDate, licenseDate and the two expiry dates; no parsing happens
     * here, so any comparison on them is a string comparison unless callers convert them.
     */
    private String boardDate;
    /**
     * An int, so an unset mileage reads 0 and cannot be told apart from a real zero.
     */
    private int mileage;
    /**
     * One String for a whole image list; the same holds for consoleImageList, and no splitting is
     * done here.
     */
    private String looksImageList;
    private String consoleImageList;
    /**
     * Defaults to 0 when never set, which looks the same as an explicit 0.
     */
    private int transferCount;
    /**
     * Int with no range check; unset reads 0.
     */
    private int attribute;
    /**
     * Owner name, address, phone and type are stored unchecked as given, null included.
     */
    private String ownerName;
    private String ownerAddress;
    private String ownerPhone;
    private String ownerType;
    private String cityCode;
    private String useType;
    private String carType;
    /**
     * ein and vin are kept as raw strings with no length or character check.
     */
    private String ein;
    private String vin;
    private String registerDate;
    private String licenseDate;
    private String insuranceExpiredDate;
    private String annualExpiredDate;

    public long getEnquiryId() {
        return enquiryId;
    }

    public void setEnquiryId(long enquiryId) {
        this.enquiryId = enquiryId;
    }

    public String getBoardDate() {
        return boardDate;
    }

    public void setBoardDate(String boardDate) {
        this.boardDate = boardDate;
    }

    public int getMileage() {
        return mileage;
    }

    public void setMileage(int mileage) {
        this.mileage = mileage;
    }

    public String getLooksImageList() {
        return looksImageList;
    }

    public void setLooksImageList(String looksImageList) {
        this.looksImageList = looksImageList;
    }

    public String getConsoleImageList() {
        return consoleImageList;
    }

    public void setConsoleImageList(String consoleImageList) {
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

    /**
     * This and the other getters return the stored reference, which is null if the field was never
     * set.
     */
    public String getOwnerName() {
        return ownerName;
    }

    public void setOwnerName(String ownerName) {
        this.ownerName = ownerName;
    }

    public String getOwnerAddress() {
        return ownerAddress;
    }

    public void setOwnerAddress(String ownerAddress) {
        this.ownerAddress = ownerAddress;
    }

    public String getOwnerPhone() {
        return ownerPhone;
    }

    public void setOwnerPhone(String ownerPhone) {
        this.ownerPhone = ownerPhone;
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

    public String getUseType() {
        return useType;
    }

    public void setUseType(String useType) {
        this.useType = useType;
    }

    public String getCarType() {
        return carType;
    }

    public void setCarType(String carType) {
        this.carType = carType;
    }

    public String getEin() {
        return ein;
    }

    public void setEin(String ein) {
        this.ein = ein;
    }

    public String getVin() {
        return vin;
    }

    public void setVin(String vin) {
        this.vin = vin;
    }

    public String getRegisterDate() {
        return registerDate;
    }

    public void setRegisterDate(String registerDate) {
        this.registerDate = registerDate;
    }

    public String getLicenseDate() {
        return licenseDate;
    }

    public void setLicenseDate(String licenseDate) {
        this.licenseDate = licenseDate;
    }

    public String getInsuranceExpiredDate() {
        return insuranceExpiredDate;
    }

    public void setInsuranceExpiredDate(String insuranceExpiredDate) {
        this.insuranceExpiredDate = insuranceExpiredDate;
    }

    public String getAnnualExpiredDate() {
        return annualExpiredDate;
    }

    public void setAnnualExpiredDate(String annualExpiredDate) {
        this.annualExpiredDate = annualExpiredDate;
    }
}
