package cn.solnetro.branch.rush.bean;

import cn.callalin.android.ui.framework.mvp.BaseModel;

/**
 * 解决方案: 内容, 预计时间与费用
 */
public class SolutionBean implements BaseModel {

    private String content;
    private String estimateTime;
    private String predictDay;
    private String minPrice;
    private String maxPrice;
    private SectionBean section;

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getEstimateTime() {
        return estimateTime;
    }

    public void setEstimateTime(String estimateTime) {
        this.estimateTime = estimateTime;
    }

    public String getPredictDay() {
        return predictDay;
    }

    public void setPredictDay(String predictDay) {
        this.predictDay = predictDay;
    }

    public String getMinPrice() {
        return minPrice;
    }

    public void setMinPrice(String minPrice) {
        this.minPrice = minPrice;
    }

    public String getMaxPrice() {
        return maxPrice;
    }

    public void setMaxPrice(String maxPrice) {
        this.maxPrice = maxPrice;
    }

    public SectionBean getSection() {
        return section;
    }

    public void setSection(SectionBean section) {
        this.section = section;
    }
}
