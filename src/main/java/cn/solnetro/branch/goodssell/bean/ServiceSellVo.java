package cn.solnetro.branch.goodssell.bean;

import cn.callalin.android.ui.framework.mvp.BaseModel;
import java.util.List;

/**
 * A boutique or activity service on sale (service-content/get-goods.htm) with the vendors that offer it.
 */
public class ServiceSellVo implements BaseModel {

    private Long serviceId;
    private String serviceName;
    private String desc;
    private String logoUrl;
    private List<VendorService> vendorServiceList;
    private boolean select;

    public Long getServiceId() {
        return serviceId;
    }

    public void setServiceId(Long serviceId) {
        this.serviceId = serviceId;
    }

    public String getServiceName() {
        return serviceName;
    }

    public void setServiceName(String serviceName) {
        this.serviceName = serviceName;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getLogoUrl() {
        return logoUrl;
    }

    public void setLogoUrl(String logoUrl) {
        this.logoUrl = logoUrl;
    }

    public List<VendorService> getVendorServiceList() {
        return vendorServiceList;
    }

    public void setVendorServiceList(List<VendorService> vendorServiceList) {
        this.vendorServiceList = vendorServiceList;
    }

    public boolean isSelect() {
        return select;
    }

    public void setSelect(boolean select) {
        this.select = select;
    }
}
