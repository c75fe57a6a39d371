package cn.solnetro.base.order.bean;

import cn.callalin.android.ui.framework.mvp.BaseModel;

/**
 * One service line of an order's total content.
 */
public class OrderService implements BaseModel {

    private String serviceName;
    private int count;
    private String totalPrice;

    public String getServiceName() {
        return serviceName;
    }

    public void setServiceName(String serviceName) {
        this.serviceName = serviceName;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public String getTotalPrice() {
        return totalPrice;
    }

    public void setTotalPrice(String totalPrice) {
        this.totalPrice = totalPrice;
    }
}
