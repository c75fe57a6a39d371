package cn.callalin.android.select.car.library.model.entity;

import cn.callalin.android.ui.framework.mvp.BaseModel;

import java.io.Serializable;
import java.util.List;

/**
 * 一组品牌，groupName 为首字母，如 "A"。
 */
public class AscBrandGroupEntity implements BaseModel, Serializable {
    private String groupName;
    private List<AscBrandEntity> brandList;

    public String getGroupName() {
        return groupName;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public List<AscBrandEntity> getBrandList() {
        return brandList;
    }

    public void setBrandList(List<AscBrandEntity> brandList) {
        this.brandList = brandList;
    }
}
