package cn.callalin.android.message.web.data;

/**
 * Page data of a large-image or campaign message: a text message's data with an image.
 */
public class LargeImageExtraJsonData extends TextExtraJsonData {
    private String imageUrl;

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }
}
