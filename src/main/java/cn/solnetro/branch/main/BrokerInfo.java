/*
 * Model pairing a BrokerEntity with a Long lastTime; both are stored and returned unchanged by
 * plain get/set pairs, and either stays null until its setter is called.
 */
package cn.solnetro.branch.main;

import cn.callalin.android.ui.framework.mvp.BaseModel;

public class BrokerInfo implements BaseModel {
    private BrokerEntity brokerEntity;
    private Long lastTime;

    public BrokerEntity getBrokerEntity() {
        return brokerEntity;
    }

    public void setBrokerEntity(BrokerEntity brokerEntity) {
        this.brokerEntity = brokerEntity;
    }

    public Long getLastTime() {
        return lastTime;
    }

    public void setLastTime(Long lastTime) {
        this.lastTime = lastTime;
    }
}
