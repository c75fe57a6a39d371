/*
 * Holds the list of TypeBean entries for a payment-type result, exposed through a plain getter and
 * setter.
 */
package cn.solnetro.branch.pay.bean;

import cn.callalin.android.ui.framework.mvp.BaseModel;

import java.util.List;

public class PayTypeBean implements BaseModel {

    private List<TypeBean> itemList;

    public List<TypeBean> getItemList() {
        return itemList;
    }

    public void setItemList(List<TypeBean> itemList) {
        this.itemList = itemList;
    }

}
