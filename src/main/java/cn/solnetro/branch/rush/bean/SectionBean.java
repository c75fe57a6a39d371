/*
 * Holds a price range as two int bounds plus one int time section. Nothing keeps minPriceSection
 * at or below maxPriceSection, and all three read 0 when never set, so a zero range looks the same
 * as an absent one.
 */
package cn.solnetro.branch.rush.bean;

import cn.callalin.android.ui.framework.mvp.BaseModel;

/**
 *  价格区间及时间区间
 */
public class SectionBean implements BaseModel{

    private int minPriceSection;

    private int maxPriceSection;

    private int timeSection;

    public int getMinPriceSection() {
        return minPriceSection;
    }

    public void setMinPriceSection(int minPriceSection) {
        this.minPriceSection = minPriceSection;
    }

    public int getMaxPriceSection() {
        return maxPriceSection;
    }

    public void setMaxPriceSection(int maxPriceSection) {
        this.maxPriceSection = maxPriceSection;
    }

    public int getTimeSection() {
        return timeSection;
    }

    public void setTimeSection(int timeSection) {
        this.timeSection = timeSection;
    }
}
