/*
 * Carries a description with a list of photo links. getPhoto creates and keeps an empty list
 * whenever none is set, even after setPhoto(null), so callers can loop over it or add to it
 * without null checks.
 */
package cn.solnetro.base.order.bean;

import cn.callalin.android.ui.framework.mvp.BaseModel;

import java.util.ArrayList;
import java.util.List;

public class OperationContent implements BaseModel {
    private String desc;// 描述
    private List<String> photo;// 图片链接

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public List<String> getPhoto() {
        if (photo == null) {
            photo = new ArrayList<>();
        }
        return photo;
    }

    public void setPhoto(List<String> photo) {
        this.photo = photo;
    }
}
