package cn.solnetro.base.enquiry.bean;

import cn.callalin.android.ui.framework.mvp.BaseModel;

/**
 * One service item of a category (service-content/show.htm); selectedNum is what the user picked.
 */
public class ServiceContentEntity implements BaseModel {

    private Long id;
    private String name;
    private String category;
    private String iconUrl;
    private String remark;
    private int displayOrder;
    private int maxCount;
    private int selectedNum;
    private String autoPrice;
    private String etPrice;
    private boolean choose;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public int getDisplayOrder() {
        return displayOrder;
    }

    public void setDisplayOrder(int displayOrder) {
        this.displayOrder = displayOrder;
    }

    public int getMaxCount() {
        return maxCount;
    }

    public void setMaxCount(int maxCount) {
        this.maxCount = maxCount;
    }

    public int getSelectedNum() {
        return selectedNum;
    }

    public void setSelectedNum(int selectedNum) {
        this.selectedNum = selectedNum;
    }

    public String getAutoPrice() {
        return autoPrice;
    }

    public void setAutoPrice(String autoPrice) {
        this.autoPrice = autoPrice;
    }

    public String getEtPrice() {
        return etPrice;
    }

    public void setEtPrice(String etPrice) {
        this.etPrice = etPrice;
    }

    public boolean getChoose() {
        return choose;
    }

    public void setChoose(boolean choose) {
        this.choose = choose;
    }
}
