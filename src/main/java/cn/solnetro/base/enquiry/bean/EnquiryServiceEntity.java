/*
 * Holds the service details of an enquiry, linked by enquiryId, with one String for images and one
 * for content, through plain getters and setters.
 */
package cn.solnetro.base.enquiry.bean;

import cn.callalin.android.ui.framework.mvp.BaseModel;

public class EnquiryServiceEntity implements BaseModel {

    /**
     * Primitive long, so an unset id reads 0.
     */
    private long enquiryId;
    /**
     * 图片列表
     */
    private String imageList;
    /**
     * 服务内容
     */
    private String serviceContent;

    public long getEnquiryId() {
        return enquiryId;
    }

    public void setEnquiryId(long enquiryId) {
        this.enquiryId = enquiryId;
    }

    public String getImageList() {
        return imageList;
    }

    public void setImageList(String imageList) {
        this.imageList = imageList;
    }

    public String getServiceContent() {
        return serviceContent;
    }

    public void setServiceContent(String serviceContent) {
        this.serviceContent = serviceContent;
    }

}
