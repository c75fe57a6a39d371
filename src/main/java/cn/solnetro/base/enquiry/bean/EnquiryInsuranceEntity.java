/*
 * Plain data holder for the insurance details of an enquiry, linked to it by enquiryId; every
 * member is a direct getter or setter with no validation or conversion.
 */
package cn.solnetro.base.enquiry.bean;

import cn.callalin.android.ui.framework.mvp.BaseModel;

public class EnquiryInsuranceEntity implements BaseModel {

    /**
     * Primitive long, so an unset id reads as 0 rather than null.
     */
    private long enquiryId;
    /**
     * 图片列表
     */
    private String imageList;
    /**
     * 意向
     */
    private String intention;
    /**
     * 是否续保
     */
    private boolean renewal;
    /**
     * 原投保公司
     */
    private String originCompany;
    /**
     * 意向投保公司
     */
    private String intentCompany;
    /**
     * 客户类型
     */
    private String customerType;


    public long getEnquiryId() {
        return enquiryId;
    }

    public void setEnquiryId(long enquiryId) {
        this.enquiryId = enquiryId;
    }

    /**
     * Returns the image list as the single String stored; nothing here splits it into entries.
     */
    public String getImageList() {
        return imageList;
    }

    public void setImageList(String imageList) {
        this.imageList = imageList;
    }

    public String getIntention() {
        return intention;
    }

    public void setIntention(String intention) {
        this.intention = intention;
    }

    /**
     * Uses the is prefix for the boolean; an unset value reads as false.
     */
    public boolean isRenewal() {
        return renewal;
    }

    public void setRenewal(boolean renewal) {
        this.renewal = renewal;
    }

    public String getOriginCompany() {
        return originCompany;
    }

    public void setOriginCompany(String originCompany) {
        this.originCompany = originCompany;
    }

    public String getIntentCompany() {
        return intentCompany;
    }

    public void setIntentCompany(String intentCompany) {
        this.intentCompany = intentCompany;
    }

    /**
     * Customer type is free text; no set of allowed values is enforced here.
     */
    public String getCustomerType() {
        return customerType;
    }

    public void setCustomerType(String customerType) {
        this.customerType = customerType;
    }
}
