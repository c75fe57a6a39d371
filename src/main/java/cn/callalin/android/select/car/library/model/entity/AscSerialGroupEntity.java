package cn.callalin.android.select.car.library.model.entity;

import cn.callalin.android.ui.framework.mvp.BaseModel;

import java.io.Serializable;
import java.util.List;

/**
 * 一组车系，groupName 为厂商名。
 */
public class AscSerialGroupEntity implements BaseModel, Serializable {
    private String groupName;
    private List<AscSerialEntity> serialList;

    public String getGroupName() {
        return groupName;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public List<AscSerialEntity> getSerialList() {
        return serialList;
    }

    public void setSerialList(List<AscSerialEntity> serialList) {
        this.serialList = serialList;
    }
}
