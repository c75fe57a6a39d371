package cn.callalin.android.select.car.library.model.entity;

import cn.callalin.android.ui.framework.mvp.BaseModel;

import java.io.Serializable;
import java.util.List;

/**
 * 一组车款，groupName 为年款或排量分组名。
 */
public class AscCarGroupEntity implements BaseModel, Serializable {
    private String groupName;
    private List<AscCarEntity> carList;

    public String getGroupName() {
        return groupName;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public List<AscCarEntity> getCarList() {
        return carList;
    }

    public void setCarList(List<AscCarEntity> carList) {
        this.carList = carList;
    }
}
