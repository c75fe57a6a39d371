package cn.solnetro.base.enquiry.bean;

import cn.callalin.android.ui.framework.mvp.BaseModel;

/**
 * One insurance line of an insurance enquiry (name and type).
 */
public class EnquiryInsuranceInfoEntity implements BaseModel {

    private String name;
    private String type;

    public EnquiryInsuranceInfoEntity() {
    }

    /** One row of the insurance detail: the label (name) and what was asked for (type). */
    public EnquiryInsuranceInfoEntity(String name, String type) {
        this.name = name;
        this.type = type;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }
}
