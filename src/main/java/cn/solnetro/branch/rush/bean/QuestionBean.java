package cn.solnetro.branch.rush.bean;

import cn.callalin.android.ui.framework.mvp.BaseModel;

/**
 * 诊断问题: 类型, 说明, 标签, 照片与解决方案
 */
public class QuestionBean implements BaseModel {

    private String questionType;
    private String questionDesc;
    private boolean normal;
    private java.util.List<String> labels;
    private java.util.List<String> photos;
    private java.util.List<SolutionBean> solutions;

    public QuestionBean() {
    }

    public QuestionBean(String questionType, boolean normal, java.util.List<String> labels,
                        java.util.List<String> photos, java.util.List<SolutionBean> solutions) {
        this.questionType = questionType;
        this.normal = normal;
        this.labels = labels;
        this.photos = photos;
        this.solutions = solutions;
    }

    public String getQuestionType() {
        return questionType;
    }

    public void setQuestionType(String questionType) {
        this.questionType = questionType;
    }

    public String getQuestionDesc() {
        return questionDesc;
    }

    public void setQuestionDesc(String questionDesc) {
        this.questionDesc = questionDesc;
    }

    public boolean isNormal() {
        return normal;
    }

    public void setNormal(boolean normal) {
        this.normal = normal;
    }

    public java.util.List<String> getLabels() {
        return labels;
    }

    public void setLabels(java.util.List<String> labels) {
        this.labels = labels;
    }

    public java.util.List<String> getPhotos() {
        return photos;
    }

    public void setPhotos(java.util.List<String> photos) {
        this.photos = photos;
    }

    public java.util.List<SolutionBean> getSolutions() {
        return solutions;
    }

    public void setSolutions(java.util.List<SolutionBean> solutions) {
        this.solutions = solutions;
    }
}
