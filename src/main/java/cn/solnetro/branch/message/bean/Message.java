package cn.solnetro.branch.message.bean;

import cn.callalin.android.ui.framework.mvp.BaseModel;

/**
 * A system message of /api/open/message/list.htm: about a car (logo, brand, plate), with its text,
 * time and, in extraData, the link a tap opens.
 */
public class Message implements BaseModel {
    private Long id;
    private String logoUlr;
    private String brand;
    private String carNo;
    private String content;
    private Long createTime;
    private String extraData;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getLogoUlr() {
        return logoUlr;
    }

    public void setLogoUlr(String logoUlr) {
        this.logoUlr = logoUlr;
    }

    public String getBrand() {
        return brand;
    }

    public void setBrand(String brand) {
        this.brand = brand;
    }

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

    public Long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(Long createTime) {
        this.createTime = createTime;
    }

    public String getExtraData() {
        return extraData;
    }

    public void setExtraData(String extraData) {
        this.extraData = extraData;
    }
}
