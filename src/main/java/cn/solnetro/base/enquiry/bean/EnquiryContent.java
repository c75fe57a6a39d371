/*
 * Carries a count, a text note and a list of image addresses, with plain accessors apart from the
 * lazily created image list.
 */
package cn.solnetro.base.enquiry.bean;

import cn.callalin.android.ui.framework.mvp.BaseModel;

import java.util.ArrayList;

public class EnquiryContent implements BaseModel {
    private int count; // 已补充的次数
    private String textIntro; // 文字说明
    private ArrayList<String> imgIntro; // 图片说明地址

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public String getTextIntro() {
        return textIntro;
    }

    public void setTextIntro(String textIntro) {
        this.textIntro = textIntro;
    }

    /**
     * Stores a new empty list when none is set, so the result is never null and items added to it
     * stay in this object.
     */
    public ArrayList<String> getImgIntro() {
        if(imgIntro == null)
            imgIntro = new ArrayList<>();
        return imgIntro;
    }

    public void setImgIntro(ArrayList<String> imgIntro) {
        this.imgIntro = imgIntro;
    }
}
