/*
 * Mutable holder that groups one order with its car details, appointment, quote response and
 * vendor, exposing each through a plain getter and setter pair; as a BaseModel it can be passed
 * wherever the MVP framework expects a model.
 */
package cn.solnetro.base.order.refactor;

import cn.callalin.android.ui.framework.mvp.BaseModel;
import cn.solnetro.base.enquiry.bean.QuotesResponses;
import cn.solnetro.base.enquiry.bean.VendorEntity;

public class OrderDetails implements BaseModel {

    /**
     * Each field stays null until its setter runs, and each getter hands back the stored reference
     * unchanged.
     */
    private OrderEntity order;
    private CarInfoEntity carInfo;
    private OrderAppointEntity appointInfo;
    private QuotesResponses quote;
    private VendorEntity vendor;

    public OrderEntity getOrder() {
        return order;
    }

    public void setOrder(OrderEntity order) {
        this.order = order;
    }

    public CarInfoEntity getCarInfo() {
        return carInfo;
    }

    public void setCarInfo(CarInfoEntity carInfo) {
        this.carInfo = carInfo;
    }

    public OrderAppointEntity getAppointInfo() {
        return appointInfo;
    }

    public void setAppointInfo(OrderAppointEntity appointInfo) {
        this.appointInfo = appointInfo;
    }

    public QuotesResponses getQuote() {
        return quote;
    }

    public void setQuote(QuotesResponses quote) {
        this.quote = quote;
    }

    public VendorEntity getVendor() {
        return vendor;
    }

    public void setVendor(VendorEntity vendor) {
        this.vendor = vendor;
    }
}
