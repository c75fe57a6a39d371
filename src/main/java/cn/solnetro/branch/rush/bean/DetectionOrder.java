/*
 * Carries one inspection order as a mutable bean with a getter and setter per field: amount,
 * location, appointment, assigned grabber, type and status. Four fields are boxed (appointTime,
 * evaluate, grabMainId, paid), so they can hold null. The primitive fields default to zero or
 * false when never set. RushOrderDetail wraps one instance together with the car, the user and a
 * distance.
 */
package cn.solnetro.branch.rush.bean;

import cn.callalin.android.ui.framework.mvp.BaseModel;

/**
 * 订单对象
 */
public class DetectionOrder implements BaseModel {

    /**
     * Kept as a String, so no numeric parsing or range check happens here and callers format or
     * convert it themselves.
     */
    private String amount;

    private String adcode;

    private String address;

    /**
     * Boxed Long, so it can be null; callers must test for null before unboxing it to long.
     */
    private Long appointTime;

    private String cancelType;

    private int carNum;

    private String cityName;

    private String code;

    private long createTime;

    /**
     * Boxed Boolean returned unchanged by isEvaluate, so using that result directly in an if
     * throws NullPointerException when the value was never set.
     */
    private Boolean evaluate;

    /**
     * Boxed Long, so an order with no grabber set returns null here rather than 0.
     */
    private Long grabMainId;

    private String grabMainName;

    private String grabMainType;

    private long id;

    /**
     * Defaults to 0.0 together with longitude when unset, and 0,0 is itself a valid coordinate, so
     * a missing position cannot be told apart from a real one.
     */
    private double latitude;

    private double longitude;

    private String orderType;

    private Boolean paid;

    private String provinceName;

    /**
     * Plain int, so an unset status reads as 0.
     */
    private int status;

    private long userId;

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public void setAdcode(String adcode) {
        this.adcode = adcode;
    }

    public String getAdcode() {
        return this.adcode;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getAddress() {
        return this.address;
    }

    public void setAppointTime(Long appointTime) {
        this.appointTime = appointTime;
    }

    public Long getAppointTime() {
        return this.appointTime;
    }

    public void setCancelType(String cancelType) {
        this.cancelType = cancelType;
    }

    public String getCancelType() {
        return this.cancelType;
    }

    public void setCarNum(int carNum) {
        this.carNum = carNum;
    }

    public int getCarNum() {
        return this.carNum;
    }

    public void setCityName(String cityName) {
        this.cityName = cityName;
    }

    public String getCityName() {
        return this.cityName;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getCode() {
        return this.code;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public long getCreateTime() {
        return this.createTime;
    }

    public Boolean isEvaluate() {
        return this.evaluate;
    }

    public void setEvaluate(Boolean evaluate) {
        this.evaluate = evaluate;
    }

    /**
     * Follows the same null rule as isEvaluate: the boxed paid value is returned as is and may be
     * null.
     */
    public Boolean isPaid() {
        return this.paid;
    }

    public void setPaid(Boolean paid) {
        this.paid = paid;
    }

    public void setGrabMainId(Long grabMainId) {
        this.grabMainId = grabMainId;
    }

    public Long getGrabMainId() {
        return this.grabMainId;
    }

    public void setGrabMainName(String grabMainName) {
        this.grabMainName = grabMainName;
    }

    public String getGrabMainName() {
        return this.grabMainName;
    }

    public void setGrabMainType(String grabMainType) {
        this.grabMainType = grabMainType;
    }

    public String getGrabMainType() {
        return this.grabMainType;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getId() {
        return this.id;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLatitude() {
        return this.latitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public double getLongitude() {
        return this.longitude;
    }

    public void setOrderType(String orderType) {
        this.orderType = orderType;
    }

    public String getOrderType() {
        return this.orderType;
    }

    public void setProvinceName(String provinceName) {
        this.provinceName = provinceName;
    }

    public String getProvinceName() {
        return this.provinceName;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getStatus() {
        return this.status;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public long getUserId() {
        return this.userId;
    }

}
