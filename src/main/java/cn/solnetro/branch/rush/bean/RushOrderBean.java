package cn.solnetro.branch.rush.bean;

import cn.callalin.android.ui.framework.mvp.BaseModel;

/**
 * 抢单视图中的订单
 */
public class RushOrderBean implements BaseModel {

    private long id;
    private long detectionOrderId;
    private int status;
    private String detectionOrderType;
    private String serviceType;
    private String distance;
    private Long appointTime;
    private String address;
    private int carNum;
    private String carInfo;
    private String carNo;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getDetectionOrderId() {
        return detectionOrderId;
    }

    public void setDetectionOrderId(long detectionOrderId) {
        this.detectionOrderId = detectionOrderId;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getDetectionOrderType() {
        return detectionOrderType;
    }

    public void setDetectionOrderType(String detectionOrderType) {
        this.detectionOrderType = detectionOrderType;
    }

    public String getServiceType() {
        return serviceType;
    }

    public void setServiceType(String serviceType) {
        this.serviceType = serviceType;
    }

    public String getDistance() {
        return distance;
    }

    public void setDistance(String distance) {
        this.distance = distance;
    }

    public Long getAppointTime() {
        return appointTime;
    }

    public void setAppointTime(Long appointTime) {
        this.appointTime = appointTime;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public int getCarNum() {
        return carNum;
    }

    public void setCarNum(int carNum) {
        this.carNum = carNum;
    }

    public String getCarInfo() {
        return carInfo;
    }

    public void setCarInfo(String carInfo) {
        this.carInfo = carInfo;
    }

    public String getCarNo() {
        return carNo;
    }

    public void setCarNo(String carNo) {
        this.carNo = carNo;
    }
}
