/*
 * Pairs one detected issue with the list of solution beans proposed for it, and PreviewReportBean
 * keeps a list of these pairs. The list is stored and returned as the same reference, so changes
 * made through the getter's result show up in this bean.
 */
package cn.solnetro.branch.rush.bean;

import cn.callalin.android.ui.framework.mvp.BaseModel;

import java.util.List;

/**
 * 检测问题及对应的方案列表
 */
public class IssueScheme implements BaseModel {

    private DetectionIssue detectionIssue;

    private List<SolutionBean> detectionSchemeList;

    public DetectionIssue getDetectionIssue() {
        return detectionIssue;
    }

    public void setDetectionIssue(DetectionIssue detectionIssue) {
        this.detectionIssue = detectionIssue;
    }

    public List<SolutionBean> getDetectionSchemeList() {
        return detectionSchemeList;
    }

    public void setDetectionSchemeList(List<SolutionBean> detectionSchemeList) {
        this.detectionSchemeList = detectionSchemeList;
    }
}
