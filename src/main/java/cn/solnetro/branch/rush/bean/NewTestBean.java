/*
 * Records one test item's type and whether it was normal; although the field is named isNormal,
 * the accessors are isNormal and setNormal, as bean naming gives for a boolean property named
 * normal.
 */
package cn.solnetro.branch.rush.bean;

import cn.callalin.android.ui.framework.mvp.BaseModel;

/**
 * 检测项类型及是否正常
 */
public class NewTestBean implements BaseModel {

    private String newTestType;

    private boolean isNormal;

    public String getNewTestType() {
        return newTestType;
    }

    public void setNewTestType(String newTestType) {
        this.newTestType = newTestType;
    }

    public boolean isNormal() {
        return isNormal;
    }

    public void setNormal(boolean normal) {
        isNormal = normal;
    }
}
