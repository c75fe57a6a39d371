package cn.solnetro.base.qrcode;

import cn.callalin.android.ui.framework.mvp.BaseModel;
import cn.solnetro.base.common.bean.StaffEntity;

/**
 * The state of an order's hand-over QR code (qr-code/fetchResult.htm): verify turns true once staff scanned it.
 */
public class QRCodeStatus implements BaseModel {

    private Boolean verify;
    private StaffEntity staff;
    private String orderCode;
    private String carNo;
    private String carName;
    private String vendorName;
    private String content;

    public Boolean getVerify() {
        return verify;
    }

    public void setVerify(Boolean verify) {
        this.verify = verify;
    }

    public StaffEntity getStaff() {
        return staff;
    }

    public void setStaff(StaffEntity staff) {
        this.staff = staff;
    }

    public String getOrderCode() {
        return orderCode;
    }

    public void setOrderCode(String orderCode) {
        this.orderCode = orderCode;
    }

    public String getCarNo() {
        return carNo;
    }

    public void setCarNo(String carNo) {
        this.carNo = carNo;
    }

    public String getCarName() {
        return carName;
    }

    public void setCarName(String carName) {
        this.carName = carName;
    }

    public String getVendorName() {
        return vendorName;
    }

    public void setVendorName(String vendorName) {
        this.vendorName = vendorName;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
