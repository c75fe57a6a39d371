package cn.solnetro.branch.rush.bean;

import cn.callalin.android.ui.framework.mvp.BaseModel;

/**
 * 诊断问题类型及其常用语
 */
public class TestLabel implements BaseModel {

    private String type;
    private java.util.List<String> labelList;
    private java.util.List<String> schemeLabels;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public java.util.List<String> getLabelList() {
        return labelList;
    }

    public void setLabelList(java.util.List<String> labelList) {
        this.labelList = labelList;
    }

    public java.util.List<String> getSchemeLabels() {
        return schemeLabels;
    }

    public void setSchemeLabels(java.util.List<String> schemeLabels) {
        this.schemeLabels = schemeLabels;
    }
}
