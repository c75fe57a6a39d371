package cn.solnetro.branch.rush.bean;

import cn.callalin.android.ui.framework.mvp.BaseModel;

/**
 * 一次定位: 上传位置时成批发送
 */
public class PushLocationBean implements BaseModel {

    private long createTime;
    private double latitude;
    private double longitude;

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }
}
