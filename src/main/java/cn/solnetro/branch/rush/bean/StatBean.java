/*
 * Collects a broker's order and income figures: the BrokerEntity with its grab-order status,
 * pending and total order counts as ints, and total income as a String. The counts read 0 and the
 * object fields null when never set. totalIncome is never parsed, so summing or comparing it needs
 * a conversion first.
 */
package cn.solnetro.branch.rush.bean;

import cn.callalin.android.ui.framework.mvp.BaseModel;

/**
 * 订单及收入统计
 */
public class StatBean implements BaseModel{

    private BrokerEntity brokerEntity;

    private int pendingOrderNum;

    private String totalIncome;

    private int totalOrderNum;

    public BrokerEntity getBrokerEntity() {
        return brokerEntity;
    }

    public void setBrokerEntity(BrokerEntity brokerEntity) {
        this.brokerEntity = brokerEntity;
    }

    public int getPendingOrderNum() {
        return pendingOrderNum;
    }

    public void setPendingOrderNum(int pendingOrderNum) {
        this.pendingOrderNum = pendingOrderNum;
    }

    public String getTotalIncome() {
        return totalIncome;
    }

    public void setTotalIncome(String totalIncome) {
        this.totalIncome = totalIncome;
    }

    public int getTotalOrderNum() {
        return totalOrderNum;
    }

    public void setTotalOrderNum(int totalOrderNum) {
        this.totalOrderNum = totalOrderNum;
    }
}
