/*
 * Bundles one order's detail: the DetectionOrder, its list of DetectionReport entries, the user's
 * car, the user and a distance. Each part is an independent reference, and any part that was never
 * set returns null.
 */
package cn.solnetro.branch.rush.bean;

import cn.callalin.android.ui.framework.mvp.BaseModel;

import java.util.List;

/**
 * 订单详情
 */
public class RushOrderDetail implements BaseModel {

    private List<DetectionReport> detectionReportList;

    private DetectionOrder detectionOrder;

    private UserCar userCar;

    private User user;

    /**
     * A String rather than a number, so any unit or rounding comes from whoever sets it and
     * nothing here converts it.
     */
    private String distance;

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
        return this.detectionOrder;
    }

    public void setUserCar(UserCar userCar) {
        this.userCar = userCar;
    }

    public UserCar getUserCar() {
        return this.userCar;
    }

    public void setDistance(String distance) {
        this.distance = distance;
    }

    public String getDistance() {
        return this.distance;
    }

    public void setUser(User user) {
        this.user = user;
    }

    public User getUser() {
        return this.user;
    }

}
