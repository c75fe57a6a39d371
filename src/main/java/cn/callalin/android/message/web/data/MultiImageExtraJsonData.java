package cn.callalin.android.message.web.data;

import java.util.List;

/**
 * Page data of a multi-part message.
 */
public class MultiImageExtraJsonData implements java.io.Serializable {
    private String title;
    private String content;
    private String label;
    private String avatarUrl;
    private String imageUrl;
    private String actionUrl;
    private List<MultiImageSubItemJsonData> iconTextList;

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

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public void setAvatarUrl(String avatarUrl) {
        this.avatarUrl = avatarUrl;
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

    public List<MultiImageSubItemJsonData> getIconTextList() {
        return iconTextList;
    }

    public void setIconTextList(List<MultiImageSubItemJsonData> iconTextList) {
        this.iconTextList = iconTextList;
    }

}
