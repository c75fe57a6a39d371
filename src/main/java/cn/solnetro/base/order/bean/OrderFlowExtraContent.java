package cn.solnetro.base.order.bean;

import cn.callalin.android.ui.framework.mvp.BaseModel;
import cn.solnetro.base.common.bean.StaffEntity;
import java.util.List;

/**
 * The extra content of one order log entry (JSON in extraContent): a note, a phone, the staff, where, photos.
 */
public class OrderFlowExtraContent implements BaseModel {

    private String desc;
    private String phone;
    private StaffEntity staffEntity;
    private String address;
    private String remark;
    private List<String> imageList;

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public StaffEntity getStaffEntity() {
        return staffEntity;
    }

    public void setStaffEntity(StaffEntity staffEntity) {
        this.staffEntity = staffEntity;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public List<String> getImageList() {
        return imageList;
    }

    public void setImageList(List<String> imageList) {
        this.imageList = imageList;
    }
}
