package cn.solnetro.branch.rush.bean;

import cn.callalin.android.ui.framework.mvp.BaseModel;

/**
 * 提交报告时的一个诊断问题及其方案
 */
public class DetectionIssueSchema implements BaseModel {

    private String detectionType;
    private String status;
    private java.util.List<String> labels;
    private java.util.List<String> images;
    private java.util.List<SolutionBean> detectionSchemeList;

    public String getDetectionType() {
        return detectionType;
    }

    public void setDetectionType(String detectionType) {
        this.detectionType = detectionType;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public java.util.List<String> getLabels() {
        return labels;
    }

    public void setLabels(java.util.List<String> labels) {
        this.labels = labels;
    }

    public java.util.List<String> getImages() {
        return images;
    }

    public void setImages(java.util.List<String> images) {
        this.images = images;
    }

    public java.util.List<SolutionBean> getDetectionSchemeList() {
        return detectionSchemeList;
    }

    public void setDetectionSchemeList(java.util.List<SolutionBean> detectionSchemeList) {
        this.detectionSchemeList = detectionSchemeList;
    }
}
