package cn.solnetro.base.common.bean;

import cn.callalin.android.ui.framework.mvp.BaseModel;

/**
 * A staff member who picks up, checks or brings back a car.
 */
public class StaffEntity implements BaseModel {

    private Long id;
    private String name;
    private String avatar;
    private String phone;
    private String idNo;
    private String remark;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getIdNo() {
        return idNo;
    }

    public void setIdNo(String idNo) {
        this.idNo = idNo;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }
}
