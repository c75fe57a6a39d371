/*
 * Serializable base record for a message item holding a post time, an item id, a group id, a
 * counter URL and a show type. Each field has a plain getter and setter with no checks. The
 * SHOW_TYPE_ constants are the codes meant for showType, and -1 marks a type that is not
 * supported.
 */
package cn.callalin.android.message.api.data.item;

import java.io.Serializable;

/**
 * 消息元素基类
 */
public class ItemData implements Serializable{
    //显示的目标类型
    public static final int SHOW_TYPE_NOT_SUPPORTED = -1;
    public static final int SHOW_TYPE_SATURN = 1;
    public static final int SHOW_TYPE_WEIXIN_TEXT = 2;
    public static final int SHOW_TYPE_WEIXIN_SMALL_IMAGE = 3;
    public static final int SHOW_TYPE_WEIXIN_BIG_IMAGE = 4;
    public static final int SHOW_TYPE_WZ_MISHU = 5;
    public static final int SHOW_TYPE_CAMPAIGN = 6;
    public static final int SHOW_TYPE_MULTI_MESSAGE = 7;
    public static final int SHOW_TYPE_CHAT = 8;

    //消息发布时间
    private long postTime;

    //消息id
    private String itemId;

    //消息分组Id
    private String groupId;

    //统计
    private String counterUrl;

    //消息的目标类型
    private int showType;

    public long getPostTime() {
        return postTime;
    }

    public void setPostTime(long postTime) {
        this.postTime = postTime;
    }

    public String getItemId() {
        return itemId;
    }

    public void setItemId(String itemId) {
        this.itemId = itemId;
    }

    public int getShowType() {
        return showType;
    }

    /**
     * The value is stored exactly as given. Nothing checks that it is one of the SHOW_TYPE_
     * constants, so any int, such as 42, is kept and returned unchanged.
     */
    public void setShowType(int showType) {
        this.showType = showType;
    }

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public String getCounterUrl() {
        return counterUrl;
    }

    public void setCounterUrl(String counterUrl) {
        this.counterUrl = counterUrl;
    }
}
