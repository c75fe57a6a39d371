/*
 * Groups the data for one order screen: the detection order, the user, the user's car, a distance
 * string and the list of detection reports. Each part is set and read as a whole object.
 */
package cn.solnetro.base.rush.bean;

import cn.callalin.android.ui.framework.mvp.BaseModel;

import java.util.List;

/**
 * 抢单界面实体
 */
public class RushOrderDetail implements BaseModel {
    private DetectionOrder detectionOrder;      //检测订单
    private User user;                          //用户
    private UserCar userCar;                    //用户车辆
    /**
     * Kept as text, so any unit or formatting arrives already inside the value.
     */
    private String distance;                    //用户车辆距离经纪人的实际
    /**
     * The getter returns the stored list itself, so changes a caller makes to it show up here.
     */
    private List<DetectionReport> detectionReportList;  // 检测报告

    public List<DetectionReport> getDetectionReportList() {
        return detectionReportList;
    }

    public void setDetectionReportList(List<DetectionReport> detectionReportList) {
        this.detectionReportList = detectionReportList;
    }

    public void setDetectionOrder(DetectionOrder detectionOrder) {
        this.detectionOrder = detectionOrder;
    }

    public DetectionOrder getDetectionOrder() {
        return detectionOrder;
    }

    public void setUserCar(UserCar userCar) {
        this.userCar = userCar;
    }

    public UserCar getUserCar() {
        return userCar;
    }

    public void setDistance(String distance) {
        this.distance = distance;
    }

    public String getDistance() {
        return distance;
    }

    public void setUser(User user) {
        this.user = user;
    }

    public User getUser() {
        return user;
    }
}
