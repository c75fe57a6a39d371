/*
 * Bundles one EnquiryEntity with an extra object of type T and an optional list of remind log
 * entries, so the same wrapper can carry different extra types.
 */
package cn.solnetro.base.enquiry.bean;

import cn.callalin.android.ui.framework.mvp.BaseModel;

import java.util.List;

public class EnquiryDetail<T> implements BaseModel {
    private EnquiryEntity main;
    private T extra;
    private List<EnquiryRemindLogEntity> remindList;

    /**
     * Sets all three fields; the list is kept by reference, not copied.
     */
    public EnquiryDetail(EnquiryEntity main, T extra, List<EnquiryRemindLogEntity> remindList) {
        this.main = main;
        this.extra = extra;
        this.remindList = remindList;
    }

    public List<EnquiryRemindLogEntity> getRemindList() {
        return remindList;
    }

    public void setRemindList(List<EnquiryRemindLogEntity> remindList) {
        this.remindList = remindList;
    }

    /**
     * Leaves remindList null, so getRemindList returns null until setRemindList is called.
     */
    public EnquiryDetail(EnquiryEntity main, T extra) {
        this.main = main;
        this.extra = extra;
    }

    public EnquiryEntity getMain() {
        return main;
    }

    public void setMain(EnquiryEntity main) {
        this.main = main;
    }

    public T getExtra() {
        return extra;
    }

    public void setExtra(T extra) {
        this.extra = extra;
    }
}
