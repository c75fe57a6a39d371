package cn.callalin.android.message.api.data.item;

import java.util.List;

/**
 * Extra data of a multi-part message (show type 7).
 */
public class MultiMessageData extends ItemData {
    private String title;
    private String topic;
    private String label;
    private String imageUrl;
    private String actionUrl;
    private List<MultiSubMessageData> iconTextList;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTopic() {
        return topic;
    }

    public void setTopic(String topic) {
        this.topic = topic;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getActionUrl() {
        return actionUrl;
    }

    public void setActionUrl(String actionUrl) {
        this.actionUrl = actionUrl;
    }

    public List<MultiSubMessageData> getIconTextList() {
        return iconTextList;
    }

    public void setIconTextList(List<MultiSubMessageData> iconTextList) {
        this.iconTextList = iconTextList;
    }

}
