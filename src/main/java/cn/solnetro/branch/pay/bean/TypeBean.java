package cn.solnetro.branch.pay.bean;

import cn.callalin.android.ui.framework.mvp.BaseModel;

/**
 * A pay type the server offers for an order (pay/support-pay-type.htm).
 */
public class TypeBean implements BaseModel {

    private String name;
    private String desc;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }
}
