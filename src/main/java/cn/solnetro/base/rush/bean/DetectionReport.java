/*
 * Holds one detection report as plain fields with getters and setters, so a mapper or caller can
 * fill and read it. RushOrderDetail keeps a list of these reports.
 */
package cn.solnetro.base.rush.bean;

import cn.callalin.android.ui.framework.mvp.BaseModel;

/**
 * 检测报告实体类
 */
public class DetectionReport implements BaseModel {

    /**
     * The id fields are long, but several setters take an int. The value is widened on assignment,
     * so only int-range ids can be set through those setters.
     */
    private long id;
    private long grabMainId;
    private String grabMainName;
    private String grabMainType;
    private String carNo;//车牌
    private long createTime;
    /**
     * Lower and upper bounds of a predicted number of days. Nothing here checks that the minimum
     * does not exceed the maximum.
     */
    private int predictMinDay;
    private int predictMaxDay;
    private long userId;//用户id
    private long userCarId;
    private long  detectionOrderId;

    /**
     * Both image fields are single strings, and any list format inside them is left to the
     * callers.
     */
    private String mancarImages;
    private String inVehicleImages;


    public long getDetectionOrderId() {
        return detectionOrderId;
    }

    /**
     * Takes an int that is widened into the long field, so values outside the int range cannot be
     * passed here.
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

    /**
     * Same int-to-long widening as the other id setters.
     */
    public void setGrabMainId(int grabMainId) {
        this.grabMainId = grabMainId;
    }

    public long getUserCarId() {
        return userCarId;
    }

    /**
     * Same int-to-long widening as the other id setters.
     */
    public void setUserCarId(int userCarId) {
        this.userCarId = userCarId;
    }

    public long getUserId() {
        return userId;
    }

    /**
     * Same int-to-long widening as the other id setters.
     */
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

    /**
     * The id setter also takes an int, while getId() returns a long.
     */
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
