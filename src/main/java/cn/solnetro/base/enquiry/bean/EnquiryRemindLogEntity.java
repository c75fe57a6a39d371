package cn.solnetro.base.enquiry.bean;

import cn.callalin.android.ui.framework.mvp.BaseModel;

/**
 * One reminder sent on an enquiry (remindList of enquiry/view.htm): who sent it (mainName), what and when.
 */
public class EnquiryRemindLogEntity implements BaseModel {

    private Long id;
    private String mainName;
    private String content;
    private long createTime;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getMainName() {
        return mainName;
    }

    public void setMainName(String mainName) {
        this.mainName = mainName;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }
}
