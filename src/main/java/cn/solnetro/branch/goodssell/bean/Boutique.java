/*
 * Plain data holder implementing BaseModel, carrying a sell type, a list of reference ids, a
 * CarInfoVo and a partner order number, each with a getter and setter that apply no checks or
 * defaults, so unset fields stay null.
 */
package cn.solnetro.branch.goodssell.bean;

import cn.callalin.android.ui.framework.mvp.BaseModel;

import java.util.List;

public class Boutique implements BaseModel {

    private String sellType;
    private List<Long> refIdList;
    private CarInfoVo carInfoVo;
    private String partnerOrderNo;

    public String getSellType() {
        return sellType;
    }

    public void setSellType(String sellType) {
        this.sellType = sellType;
    }

    public List<Long> getRefIdList() {
        return refIdList;
    }

    public void setRefIdList(List<Long> refIdList) {
        this.refIdList = refIdList;
    }

    public CarInfoVo getCarInfoVo() {
        return carInfoVo;
    }

    public void setCarInfoVo(CarInfoVo carInfoVo) {
        this.carInfoVo = carInfoVo;
    }

    public String getPartnerOrderNo() {
        return partnerOrderNo;
    }

    public void setPartnerOrderNo(String partnerOrderNo) {
        this.partnerOrderNo = partnerOrderNo;
    }
}
