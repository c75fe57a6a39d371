/*
 * Pairs an EnquiryContent with the enquiry order id it belongs to, through plain accessors.
 */
package cn.solnetro.base.enquiry.bean;

import cn.callalin.android.ui.framework.mvp.BaseModel;

/**
 * 补充咨询信息实体类
 *
 */
public class SupplementConsultInfo implements BaseModel {

    private EnquiryContent enquiryContent;
    /**
     * Kept as a String, not a numeric id.
     */
    private String enquiryOrderId;

    /**
     * May return null, unlike EnquiryContent.getImgIntro, since no default is created here.
     */
    public EnquiryContent getEnquiryContent() {
        return enquiryContent;
    }

    public void setEnquiryContent(EnquiryContent enquiryContent) {
        this.enquiryContent = enquiryContent;
    }

    public String getEnquiryOrderId() {
        return enquiryOrderId;
    }

    public void setEnquiryOrderId(String enquiryOrderId) {
        this.enquiryOrderId = enquiryOrderId;
    }
}
