/*
 * Plain data holder for one ranking row, read by RankAdapter to fill a list item. Every field is
 * stored and returned unchanged with no validation, conversion or copying. Primitive fields read
 * as 0 until set, while strings and the label list stay null. RankAdapter reads the display
 * strings, image URLs, brokerId and label list, and uses brokerId in the detail page URL.
 */
package cn.solnetro.branch.main;

import cn.callalin.android.ui.framework.mvp.BaseModel;

import java.util.List;

public class RankListVo implements BaseModel {

    /**
     * Display text for the score; RankAdapter appends a score unit to it rather than formatting
     * serviceValue.
     */
    private String serviceValueDesc;
    /**
     * Display text for the service count; RankAdapter appends a count unit to it.
     */
    private String serviceTimesDesc;
    /**
     * Kept as a long and concatenated into the detail page URL as the brokerId parameter.
     */
    private long brokerId;
    /**
     * Joined with professionalTitle to form the row's title; null counts as empty.
     */
    private String companySimpleName;
    private String vtype;
    private int serviceTimes;
    /**
     * RankAdapter iterates this by index and routes each label by its type into the year field or
     * one of the two good-at fields.
     */
    private List<StaffLabelDto> staffLabelDtoList;
    /**
     * URL loaded into the row's round photo view.
     */
    private String brokerHeadImage;
    private int serviceValue;
    private String danSite;
    /**
     * URL loaded into the row's level image view.
     */
    private String danSiteUrl;
    private long createTime;
    private String professionalTitle;
    private String brokerName;
    /**
     * Compared for an exact match with the certified status text to toggle the verified icon.
     */
    private String authenticationStatus;

    public String getServiceValueDesc() {
        return serviceValueDesc;
    }

    public void setServiceValueDesc(String serviceValueDesc) {
        this.serviceValueDesc = serviceValueDesc;
    }

    public String getServiceTimesDesc() {
        return serviceTimesDesc;
    }

    public void setServiceTimesDesc(String serviceTimesDesc) {
        this.serviceTimesDesc = serviceTimesDesc;
    }

    public long getBrokerId() {
        return brokerId;
    }

    public void setBrokerId(long brokerId) {
        this.brokerId = brokerId;
    }

    public String getCompanySimpleName() {
        return companySimpleName;
    }

    public void setCompanySimpleName(String companySimpleName) {
        this.companySimpleName = companySimpleName;
    }

    public String getVtype() {
        return vtype;
    }

    public void setVtype(String vtype) {
        this.vtype = vtype;
    }

    public int getServiceTimes() {
        return serviceTimes;
    }

    public void setServiceTimes(int serviceTimes) {
        this.serviceTimes = serviceTimes;
    }

    public List<StaffLabelDto> getStaffLabelDtoList() {
        return staffLabelDtoList;
    }

    public void setStaffLabelDtoList(List<StaffLabelDto> staffLabelDtoList) {
        this.staffLabelDtoList = staffLabelDtoList;
    }

    public String getBrokerHeadImage() {
        return brokerHeadImage;
    }

    public void setBrokerHeadImage(String brokerHeadImage) {
        this.brokerHeadImage = brokerHeadImage;
    }

    public int getServiceValue() {
        return serviceValue;
    }

    public void setServiceValue(int serviceValue) {
        this.serviceValue = serviceValue;
    }

    public String getDanSite() {
        return danSite;
    }

    public void setDanSite(String danSite) {
        this.danSite = danSite;
    }

    public String getDanSiteUrl() {
        return danSiteUrl;
    }

    public void setDanSiteUrl(String danSiteUrl) {
        this.danSiteUrl = danSiteUrl;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public String getProfessionalTitle() {
        return professionalTitle;
    }

    public void setProfessionalTitle(String professionalTitle) {
        this.professionalTitle = professionalTitle;
    }

    public String getBrokerName() {
        return brokerName;
    }

    public void setBrokerName(String brokerName) {
        this.brokerName = brokerName;
    }

    public String getAuthenticationStatus() {
        return authenticationStatus;
    }

    public void setAuthenticationStatus(String authenticationStatus) {
        this.authenticationStatus = authenticationStatus;
    }
}
