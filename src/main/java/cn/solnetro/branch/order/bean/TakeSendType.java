/*
 * Pairs a label string with one RebateAndAmountInfo holding its amounts. Both stay null until set,
 * and the getter returns the same object that was stored.
 */
package cn.solnetro.branch.order.bean;

import cn.callalin.android.ui.framework.mvp.BaseModel;

public class TakeSendType implements BaseModel {

    private RebateAndAmountInfo rebateAndAmountInfo;
    private String label;

    public RebateAndAmountInfo getRebateAndAmountInfo() {
        return rebateAndAmountInfo;
    }

    public void setRebateAndAmountInfo(RebateAndAmountInfo rebateAndAmountInfo) {
        this.rebateAndAmountInfo = rebateAndAmountInfo;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

}
