package cn.callalin.android.sdk.advert.bean;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * One image of an item with its size in pixels (0 until the bitmap was loaded).
 */
public class AdItemImages implements Serializable, JsonData<AdItemImages> {
    private String image;
    private int width;
    private int height;

    @Override
    public AdItemImages fill(JSONObject jsonObject) {
        if (jsonObject == null) {
            return this;
        }
        image = jsonObject.optString("image", null);
        width = jsonObject.optInt("width", 0);
        height = jsonObject.optInt("height", 0);
        return this;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    @Override
    public String toString() {
        return "{" + image + "," + width + "x" + height + "}";
    }
}
