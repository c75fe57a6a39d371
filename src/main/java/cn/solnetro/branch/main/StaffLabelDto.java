package cn.solnetro.branch.main;

import cn.callalin.android.ui.framework.mvp.BaseModel;

/**
 * A label of a ranked technician: its type (维修经验, 擅长车系) and text.
 */
public class StaffLabelDto implements BaseModel {
    private String type;
    private String label;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }
}
