package cn.callalin.android.message.api.data;

import java.util.List;

/**
 * One message group (a sender or a topic) with its new items.
 */
public class MessageGroupData implements java.io.Serializable {
    private String groupId;
    private String title;
    private String description;
    private String iconUrl;
    private String eventName;
    private int attribute;
    private long lastUpdateTime;
    private List<MessageItemData> itemList;

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public String getEventName() {
        return eventName;
    }

    public void setEventName(String eventName) {
        this.eventName = eventName;
    }

    public int getAttribute() {
        return attribute;
    }

    public void setAttribute(int attribute) {
        this.attribute = attribute;
    }

    public long getLastUpdateTime() {
        return lastUpdateTime;
    }

    public void setLastUpdateTime(long lastUpdateTime) {
        this.lastUpdateTime = lastUpdateTime;
    }

    public List<MessageItemData> getItemList() {
        return itemList;
    }

    public void setItemList(List<MessageItemData> itemList) {
        this.itemList = itemList;
    }

}
