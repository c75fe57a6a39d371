/*
 * Holds one vehicle inspection report: the order, inspector, user and car ids, plate number,
 * predicted day range, creation time and two image-list fields kept as single strings. Each id
 * field is a long, but its setter takes an int, which Java widens on assignment. Only values in
 * int range can therefore be set through these setters. RushOrderDetail lists these reports and
 * PreviewReportBean holds one.
 */
package cn.solnetro.branch.rush.bean;

import cn.callalin.android.ui.framework.mvp.BaseModel;

/**
 * Desc:验车检测报告
 */
public class DetectionReport implements BaseModel {
    private long detectionOrderId;//检测订单id
    /**
     * Described as a list but stored as one String; splitting it into separate images is left to
     * whoever reads it.
     */
    private String inVehicleImages;//车内图片列表
    private long grabMainId;//验车师ID
    private long userCarId;//用户车辆id
    private long userId;//用户id
    private String carNo;//车牌号码
    private String grabMainType;//类型
    /**
     * Nothing here keeps predictMinDay at or below predictMaxDay, and both read 0 when never set.
     */
    private int predictMinDay;//预计最少天数
    private int predictMaxDay;//预计最多天数
    private long createTime;//创建时间
    private String mancarImages;//人车合影图片列表
    private long id;//id
    private String grabMainName;//验车人员

    public long getDetectionOrderId() {
        return detectionOrderId;
    }

    /**
     * The int argument is widened to long, so setDetectionOrderId(42) stores 42L and
     * getDetectionOrderId returns 42L.
     */
    public void setDetectionOrderId(int detectionOrderId) {
        this.detectionOrderId = detectionOrderId;
    }

    public String getInVehicleImages() {
        return inVehicleImages;
    }

    public void setInVehicleImages(String inVehicleImages) {
        this.inVehicleImages = inVehicleImages;
    }

    public long getGrabMainId() {
        return grabMainId;
    }

    public void setGrabMainId(int grabMainId) {
        this.grabMainId = grabMainId;
    }

    public long getUserCarId() {
        return userCarId;
    }

    public void setUserCarId(int userCarId) {
        this.userCarId = userCarId;
    }

    public long getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public String getGrabMainType() {
        return grabMainType;
    }

    public void setGrabMainType(String grabMainType) {
        this.grabMainType = grabMainType;
    }

    public int getPredictMinDay() {
        return predictMinDay;
    }

    public void setPredictMinDay(int predictMinDay) {
        this.predictMinDay = predictMinDay;
    }

    public int getPredictMaxDay() {
        return predictMaxDay;
    }

    public void setPredictMaxDay(int predictMaxDay) {
        this.predictMaxDay = predictMaxDay;
    }

    public String getCarNo() {
        return carNo;
    }

    public void setCarNo(String carNo) {
        this.carNo = carNo;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public String getMancarImages() {
        return mancarImages;
    }

    public void setMancarImages(String mancarImages) {
        this.mancarImages = mancarImages;
    }

    public long getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getGrabMainName() {
        return grabMainName;
    }

    public void setGrabMainName(String grabMainName) {
        this.grabMainName = grabMainName;
    }
}
