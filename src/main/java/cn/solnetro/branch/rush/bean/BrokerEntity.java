/*
 * Holds one broker's grab-order status as a plain string, read and written through a single getter
 * and setter pair.
 */
package cn.solnetro.branch.rush.bean;

import cn.callalin.android.ui.framework.mvp.BaseModel;

public class BrokerEntity implements BaseModel {

    private String grabOrderStatus;

    public String getGrabOrderStatus() {
        return grabOrderStatus;
    }

    public void setGrabOrderStatus(String grabOrderStatus) {
        this.grabOrderStatus = grabOrderStatus;
    }
}
