package cn.callalin.android.sdk.advert.bean;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * Colours and font size of an ad (Ad.style) or of one item's content (content.style). Colours are
 * web strings such as rgba(R,G,B,A).
 */
public class AdStyle implements Serializable, JsonData<AdStyle> {
    private String color;
    private String background;
    private String backgroundColor;
    private double fontSize;

    @Override
    public AdStyle fill(JSONObject jsonObject) {
        if (jsonObject == null) {
            return this;
        }
        color = jsonObject.optString("color", null);
        background = jsonObject.optString("background", null);
        backgroundColor = jsonObject.optString("backgroundColor", null);
        fontSize = jsonObject.optDouble("fontSize", 0);
        return this;
    }

    public String getColor() {
        return color;
    }

    public String getBackground() {
        return background;
    }

    public String getBackgroundColor() {
        return backgroundColor;
    }

    public double getFontSize() {
        return fontSize;
    }
}
