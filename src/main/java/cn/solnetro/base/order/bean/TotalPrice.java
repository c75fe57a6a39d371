/*
 * Wraps one int platform price that reads 0 until set; PlanInfo.getTotalPrice creates an empty
 * instance on demand.
 */
package cn.solnetro.base.order.bean;

import cn.callalin.android.ui.framework.mvp.BaseModel;

public class TotalPrice implements BaseModel{

    private int platformPrice;

    public int getPlatformPrice() {
        return platformPrice;
    }

    public void setPlatformPrice(int platformPrice) {
        this.platformPrice = platformPrice;
    }
}
