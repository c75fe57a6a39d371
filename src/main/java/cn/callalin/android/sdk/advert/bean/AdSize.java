package cn.callalin.android.sdk.advert.bean;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * Size of an ad slot as the server gives it: pixels, a percentage of the container, or "auto".
 */
public class AdSize implements Serializable, JsonData<AdSize> {
    private String width;
    private String height;

    @Override
    public AdSize fill(JSONObject jsonObject) {
        if (jsonObject == null) {
            return this;
        }
        width = jsonObject.optString("width", "auto");
        height = jsonObject.optString("height", "auto");
        return this;
    }

    public String getWidth() {
        return width;
    }

    public String getHeight() {
        return height;
    }
}
