/*
 * Ties a list of car-info rows to the id of the detection they belong to; detectionId is a
 * primitive long, so it reads 0 when never set.
 */
package cn.solnetro.branch.rush.bean;

import cn.callalin.android.ui.framework.mvp.BaseModel;

import java.util.List;

/**
 * 车辆信息
 */
public class ReportCarInfo implements BaseModel {

    private List<TestReportCarInfo> carInfo;

    private long detectionId;

    public List<TestReportCarInfo> getCarInfo() {
        return carInfo;
    }

    public void setCarInfo(List<TestReportCarInfo> carInfo) {
        this.carInfo = carInfo;
    }

    public long getDetectionId() {
        return detectionId;
    }

    public void setDetectionId(long detectionId) {
        this.detectionId = detectionId;
    }
}
