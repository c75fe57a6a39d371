/*
 * Holds share data as strings: the viewer's id, the content URL, the broker id, car service text,
 * job period and broker name. Each field is stored and returned unchanged by its get/set pair with
 * no parsing or checks, so every field is null until set. Ids are kept as strings here, unlike
 * RankListVo, which keeps brokerId as a long. originUrl is declared second, but its accessors come
 * last.
 */
package cn.solnetro.branch.main;

import cn.callalin.android.ui.framework.mvp.BaseModel;

public class ShareBean implements BaseModel {

    /**
     * 我的id
     */
    private String myId;

    /**
     * 内容url
     */
    private String originUrl;

    /**
     * 用户id
     */
    private String brokerId;

    /**
     * 车务服务
     */
    private String carServiceStr;

    /**
     * 从业时间
     */
    private String jobPeriod;

    /**
     * 名称
     */
    private String brokerName;


    public String getMyId() {
        return myId;
    }

    public void setMyId(String myId) {
        this.myId = myId;
    }

    public String getBrokerId() {
        return brokerId;
    }

    public void setBrokerId(String brokerId) {
        this.brokerId = brokerId;
    }

    public String getCarServiceStr() {
        return carServiceStr;
    }

    public void setCarServiceStr(String carServiceStr) {
        this.carServiceStr = carServiceStr;
    }

    public String getJobPeriod() {
        return jobPeriod;
    }

    public void setJobPeriod(String jobPeriod) {
        this.jobPeriod = jobPeriod;
    }

    public String getBrokerName() {
        return brokerName;
    }

    public void setBrokerName(String brokerName) {
        this.brokerName = brokerName;
    }

    public String getOriginUrl() {
        return originUrl;
    }

    public void setOriginUrl(String originUrl) {
        this.originUrl = originUrl;
    }
}
