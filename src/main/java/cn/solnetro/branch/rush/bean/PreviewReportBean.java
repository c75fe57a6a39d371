/*
 * Gathers what a report preview shows: the detection service list, the issue-with-solutions pairs
 * from IssueScheme, the DetectionReport itself and the user's car. Each part is set and read on
 * its own, and no getter builds or defaults anything. A part that was never set comes back null,
 * and lists are returned as the stored reference.
 */
package cn.solnetro.branch.rush.bean;

import cn.callalin.android.ui.framework.mvp.BaseModel;

import java.util.List;

/**
 * 预览报告
 */
public class PreviewReportBean implements BaseModel {

    private List<DetectionService> detectionServiceList;

    private List<IssueScheme> issueSchemeList;

    private DetectionReport detectionReport;

    private UserCar userCar;

    public UserCar getUserCar() {
        return userCar;
    }

    public void setUserCar(UserCar userCar) {
        this.userCar = userCar;
    }

    public List<DetectionService> getDetectionServiceList() {
        return detectionServiceList;
    }

    public void setDetectionServiceList(List<DetectionService> detectionServiceList) {
        this.detectionServiceList = detectionServiceList;
    }

    public List<IssueScheme> getIssueSchemeList() {
        return issueSchemeList;
    }

    public void setIssueSchemeList(List<IssueScheme> issueSchemeList) {
        this.issueSchemeList = issueSchemeList;
    }

    public DetectionReport getDetectionReport() {
        return detectionReport;
    }

    public void setDetectionReport(DetectionReport detectionReport) {
        this.detectionReport = detectionReport;
    }


}
