/*
 * Response for one series' car list: the series itself plus saleCarGroupList and stopCarGroupList
 * of car groups. Getters return the stored lists directly, so a list never set reads as null, and
 * edits to a returned list change this response.
 */
package cn.callalin.android.select.car.library.model.entity;

import java.io.Serializable;
import java.util.List;

public class AscCarListRsp implements Serializable {
    private AscSerialEntity serial;
    private List<AscCarGroupEntity> saleCarGroupList;
    private List<AscCarGroupEntity> stopCarGroupList;

    public AscSerialEntity getSerial() {
        return serial;
    }

    public void setSerial(AscSerialEntity serial) {
        this.serial = serial;
    }

    public List<AscCarGroupEntity> getSaleCarGroupList() {
        return saleCarGroupList;
    }

    public void setSaleCarGroupList(List<AscCarGroupEntity> saleCarGroupList) {
        this.saleCarGroupList = saleCarGroupList;
    }

    public List<AscCarGroupEntity> getStopCarGroupList() {
        return stopCarGroupList;
    }

    public void setStopCarGroupList(List<AscCarGroupEntity> stopCarGroupList) {
        this.stopCarGroupList = stopCarGroupList;
    }
}
