package cn.solnetro.branch.message.bean;

import cn.callalin.android.ui.framework.mvp.BaseModel;

/**
 * A broadcast message of /api/open/message/list-dao.htm: title, text and time.
 */
public class DhMessageBean implements BaseModel {
    private Long id;
    private String title;
    private String content;
    private Long createTime;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public Long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(Long createTime) {
        this.createTime = createTime;
    }
}
