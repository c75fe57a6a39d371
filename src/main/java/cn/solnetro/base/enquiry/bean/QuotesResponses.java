/*
 * Groups one quote (QuoteEntity main, QuoteDetailEntity extra) with its VendorEntity, an
 * include-item string and a rebate amount, plus an in-memory selection flag.
 */
package cn.solnetro.base.enquiry.bean;

import cn.callalin.android.ui.framework.mvp.BaseModel;

public class QuotesResponses implements BaseModel {
    private QuoteEntity main;
    private QuoteDetailEntity extra;
    private String includeItem; // 修理项目
    private String rebateAmount; // 返点金额
    /**
     * Marked transient, so Java serialization leaves it out and a deserialized copy reads false.
     */
    private transient boolean isBeChecked;// 是否被选择
    private VendorEntity vendorEntity;

    public VendorEntity getVendorEntity() {
        return vendorEntity;
    }

    public void setVendorEntity(VendorEntity vendorEntity) {
        this.vendorEntity = vendorEntity;
    }

    public String getIncludeItem() {
        return includeItem;
    }

    public void setIncludeItem(String includeItem) {
        this.includeItem = includeItem;
    }

    /**
     * Rebate amount is kept as text, separate from the double rebates in extra; nothing here
     * derives one from the other.
     */
    public String getRebateAmount() {
        return rebateAmount;
    }

    public void setRebateAmount(String rebateAmount) {
        this.rebateAmount = rebateAmount;
    }

    public boolean isBeChecked() {
        return isBeChecked;
    }

    /**
     * Named setBeChecked to pair with isBeChecked(), so bean-style tools see one property
     * beChecked.
     */
    public void setBeChecked(boolean beChecked) {
        isBeChecked = beChecked;
    }

    public QuoteEntity getMain() {
        return main;
    }

    public void setMain(QuoteEntity main) {
        this.main = main;
    }

    public QuoteDetailEntity getExtra() {
        return extra;
    }

    public void setExtra(QuoteDetailEntity extra) {
        this.extra = extra;
    }
}
