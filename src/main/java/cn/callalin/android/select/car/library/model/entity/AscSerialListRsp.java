package cn.callalin.android.select.car.library.model.entity;

import java.io.Serializable;
import java.util.List;

/**
 * get-serial-list-by-brand.htm 的结果：品牌本身，在售（showList）与停售（hideList）车系分组。
 */
public class AscSerialListRsp implements Serializable {
    private AscBrandEntity brand;
    private List<AscSerialGroupEntity> showList;
    private List<AscSerialGroupEntity> hideList;

    public AscBrandEntity getBrand() {
        return brand;
    }

    public void setBrand(AscBrandEntity brand) {
        this.brand = brand;
    }

    public List<AscSerialGroupEntity> getShowList() {
        return showList;
    }

    public void setShowList(List<AscSerialGroupEntity> showList) {
        this.showList = showList;
    }

    public List<AscSerialGroupEntity> getHideList() {
        return hideList;
    }

    public void setHideList(List<AscSerialGroupEntity> hideList) {
        this.hideList = hideList;
    }
}
