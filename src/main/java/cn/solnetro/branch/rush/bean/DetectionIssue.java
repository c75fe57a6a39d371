package cn.solnetro.branch.rush.bean;

import cn.callalin.android.ui.framework.mvp.BaseModel;

/**
 * 报告中的诊断问题; labels 为 JSON 数组文本
 */
public class DetectionIssue implements BaseModel {

    private long id;
    private String detectionType;
    private String status;
    private String labels;
    private String images;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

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

    public String getLabels() {
        return labels;
    }

    public void setLabels(String labels) {
        this.labels = labels;
    }

    public String getImages() {
        return images;
    }

    public void setImages(String images) {
        this.images = images;
    }
}
