/*
 * Holds a serializable list of VinBean entries, stored and returned by reference through a plain
 * getter and setter.
 */
package cn.solnetro.branch.order.bean;

import java.io.Serializable;
import java.util.List;

public class ItemBean implements Serializable {

    private List<VinBean> itemList;

    public List<VinBean> getItemList() {
        return itemList;
    }

    public void setItemList(List<VinBean> itemList) {
        this.itemList = itemList;
    }


}
