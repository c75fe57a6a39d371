/*
 * Flat model for one order summary: a title, id and status, vendor and broker text, addresses, two
 * location beans and an appointment time. Fields are set one by one through setters and read back
 * unchanged. No getter supplies a default or builds a value.
 */
package cn.solnetro.base.order.bean;

import cn.callalin.android.ui.framework.mvp.BaseModel;

public class PithyOrderModelBean implements BaseModel{

    private String vendorAddress;
    /**
     * This is a primitive, so an order whose status is never set reads 0, which cannot be told
     * apart from a real 0.
     */
    private int status;
    private boolean haveConfirm;
    /**
     * Both location fields may be null, because no getter creates a default bean.
     */
    private PithyOrderLocationBean vendorLocation;
    private PithyOrderLocationBean brokerLocation;
    private String appointAddress;
    /**
     * This is a boxed Long, so a missing appointment time stays null, and unboxing it into a long
     * throws NullPointerException. By contrast, id simply reads 0 when unset.
     */
    private Long appointTime;
    private String brokerInfo;
    private String vendorInfo;
    private String title;
    private long id;

    public String getVendorAddress() {
        return vendorAddress;
    }

    public void setVendorAddress(String vendorAddress) {
        this.vendorAddress = vendorAddress;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public boolean isHaveConfirm() {
        return haveConfirm;
    }

    public void setHaveConfirm(boolean haveConfirm) {
        this.haveConfirm = haveConfirm;
    }

    public PithyOrderLocationBean getVendorLocation() {
        return vendorLocation;
    }

    public void setVendorLocation(PithyOrderLocationBean vendorLocation) {
        this.vendorLocation = vendorLocation;
    }

    public PithyOrderLocationBean getBrokerLocation() {
        return brokerLocation;
    }

    public void setBrokerLocation(PithyOrderLocationBean brokerLocation) {
        this.brokerLocation = brokerLocation;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getAppointAddress() {
        return appointAddress;
    }

    public void setAppointAddress(String appointAddress) {
        this.appointAddress = appointAddress;
    }

    public Long getAppointTime() {
        return appointTime;
    }

    public void setAppointTime(Long appointTime) {
        this.appointTime = appointTime;
    }

    public String getBrokerInfo() {
        return brokerInfo;
    }

    public void setBrokerInfo(String brokerInfo) {
        this.brokerInfo = brokerInfo;
    }

    public String getVendorInfo() {
        return vendorInfo;
    }

    public void setVendorInfo(String vendorInfo) {
        this.vendorInfo = vendorInfo;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
