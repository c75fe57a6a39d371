package cn.callalin.android.share.refactor.http.response.data;

import java.io.Serializable;

/**
 * get-share.htm 返回的分享内容，也用于解析 H5 传来的 shareData JSON。
 */
public class ShareData implements Serializable {

    private String shareWords;
    private String description;
    private String url;
    private String imageUrl;
    private String iconUrl;

    public String getShareWords() {
        return shareWords;
    }

    public void setShareWords(String shareWords) {
        this.shareWords = shareWords;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }
}
