package cn.solnetro.base.common.bean;

import cn.callalin.android.ui.framework.mvp.BaseModel;
import java.util.List;

/**
 * The driving restriction of a day: the plate end numbers that may not drive (xianxing) (car/xianxing.htm).
 */
public class CarNoForbid implements BaseModel {

    private List<String> xianxing;
    private Long dateTime;

    public List<String> getXianxing() {
        return xianxing;
    }

    public void setXianxing(List<String> xianxing) {
        this.xianxing = xianxing;
    }

    public Long getDateTime() {
        return dateTime;
    }

    public void setDateTime(Long dateTime) {
        this.dateTime = dateTime;
    }
}
