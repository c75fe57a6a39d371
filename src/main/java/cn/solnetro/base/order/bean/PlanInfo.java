/*
 * Describes one plan on a quote: name, id, vendor, type, description, service items, a total price
 * and optional km, distance and day figures. getServiceInfo and getTotalPrice create and store
 * empty values when unset, so callers may chain calls on them or add to them without null checks.
 * The Float getters, by contrast, return null when a figure is absent. Two transient flags hold
 * selection and display state alongside the data.
 */
package cn.solnetro.base.order.bean;

import cn.callalin.android.ui.framework.mvp.BaseModel;

import java.util.ArrayList;

public class PlanInfo implements BaseModel{
    private String desc;                //套餐描述
    private ArrayList<ServiceInfo> serviceInfo;     //服务项
    private String insuranceType;        //套餐类型
    private String vendorName;
    private String planName;
    private String planId;

    /**
     * Boxed like distance and day, so an absent figure stays null, and unboxing it into a float
     * throws NullPointerException.
     */
    private Float km;

    private TotalPrice totalPrice;
    private String quoteOrderId;
    /**
     * Transient, so Java serialization and serializers that honour the modifier leave this flag
     * out; notShowDetail is treated the same way. It is read through getChecked rather than
     * isChecked, so a JavaBeans reader sees the property as checked.
     */
    private transient boolean isChecked;
    private Float distance;
    private transient boolean notShowDetail;
    private Float day;

    public Float getKm() {
        return km;
    }

    public void setKm(Float km) {
        this.km = km;
    }

    public Float getDistance() {
        return distance;
    }

    public void setDistance(Float distance) {
        this.distance = distance;
    }

    public boolean isNotShowDetail() {
        return notShowDetail;
    }

    public void setNotShowDetail(boolean notShowDetail) {
        this.notShowDetail = notShowDetail;
    }

    public boolean getChecked() {
        return isChecked;
    }

    public void setChecked(boolean isChecked) {
        this.isChecked = isChecked;
    }

    public String getQuoteOrderId() {
        return quoteOrderId;
    }

    public void setQuoteOrderId(String quoteOrderId) {
        this.quoteOrderId = quoteOrderId;
    }

    public TotalPrice getTotalPrice() {
        // On first read this creates and stores an empty TotalPrice, whose platformPrice reads 0.
        if (totalPrice == null) {
            totalPrice = new TotalPrice();
        }
        return totalPrice;
    }

    public void setTotalPrice(TotalPrice totalPrice) {
        this.totalPrice = totalPrice;
    }

    public String getVendorName() {
        return vendorName;
    }

    public void setVendorName(String vendorName) {
        this.vendorName = vendorName;
    }

    public Float getDay() {
        return day;
    }

    public void setDay(Float day) {
        this.day = day;
    }

    public String getPlanId() {
        return planId;
    }

    public void setPlanId(String planId) {
        this.planId = planId;
    }

    public String getPlanName() {
        return planName;
    }

    public void setPlanName(String planName) {
        this.planName = planName;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getInsuranceType() {
        return insuranceType;
    }

    public void setInsuranceType(String insuranceType) {
        this.insuranceType = insuranceType;
    }

    public ArrayList<ServiceInfo> getServiceInfo() {
        if (serviceInfo == null) {
            serviceInfo = new ArrayList<>();
        }
        return serviceInfo;
    }

    public void setServiceInfo(ArrayList<ServiceInfo> serviceInfo) {
        this.serviceInfo = serviceInfo;
    }
}
