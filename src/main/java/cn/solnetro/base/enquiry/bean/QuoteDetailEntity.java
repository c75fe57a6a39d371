/*
 * Holds one quote's pricing details: rebates as doubles, prices and promise terms as Strings. Each
 * member is a plain getter or setter, so no total, rebate limit or price is computed or checked in
 * this class.
 */
package cn.solnetro.base.enquiry.bean;

import cn.callalin.android.ui.framework.mvp.BaseModel;

public class QuoteDetailEntity implements BaseModel {

    /**
     * Boxed Long, unlike the primitive enquiry ids in the other entities, so it can be null here.
     */
    private Long id;
    /**
     * 保险公司
     */
    private String insuranceCompany;
    /**
     * Doubles, so rebate values carry binary rounding; for example 0.1 plus 0.2 gives
     * 0.30000000000000004 if a caller adds them.
     */
    private double businessRebate;
    private double trafficRebate;
    /**
     * Prices are Strings; totalPrice is stored separately and not computed from businessPrice and
     * trafficPrice here, so all three have to be set consistently by the caller.
     */
    private String businessPrice;
    private String trafficPrice;
    private String totalPrice;
    private String vendorPrice;
    private String content;
    /**
     * Promise terms are free text, so no numeric unit is imposed.
     */
    private String promiseDays;
    private String promiseMiles;
    private String remark;

    /**
     * Stored independently; setBusinessRebate does not compare against it, so a businessRebate
     * above this value is accepted.
     */
    private double maxBusinessRebate;

    public double getMaxBusinessRebate() {
        return maxBusinessRebate;
    }

    public void setMaxBusinessRebate(double maxBusinessRebate) {
        this.maxBusinessRebate = maxBusinessRebate;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getInsuranceCompany() {
        return insuranceCompany;
    }

    public void setInsuranceCompany(String insuranceCompany) {
        this.insuranceCompany = insuranceCompany;
    }

    public double getBusinessRebate() {
        return businessRebate;
    }

    public void setBusinessRebate(double businessRebate) {
        this.businessRebate = businessRebate;
    }

    public double getTrafficRebate() {
        return trafficRebate;
    }

    public void setTrafficRebate(double trafficRebate) {
        this.trafficRebate = trafficRebate;
    }

    public String getBusinessPrice() {
        return businessPrice;
    }

    public void setBusinessPrice(String businessPrice) {
        this.businessPrice = businessPrice;
    }

    public String getTrafficPrice() {
        return trafficPrice;
    }

    public void setTrafficPrice(String trafficPrice) {
        this.trafficPrice = trafficPrice;
    }

    public String getTotalPrice() {
        return totalPrice;
    }

    public void setTotalPrice(String totalPrice) {
        this.totalPrice = totalPrice;
    }

    public String getVendorPrice() {
        return vendorPrice;
    }

    public void setVendorPrice(String vendorPrice) {
        this.vendorPrice = vendorPrice;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getPromiseDays() {
        return promiseDays;
    }

    public void setPromiseDays(String promiseDays) {
        this.promiseDays = promiseDays;
    }

    public String getPromiseMiles() {
        return promiseMiles;
    }

    public void setPromiseMiles(String promiseMiles) {
        this.promiseMiles = promiseMiles;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }
}
