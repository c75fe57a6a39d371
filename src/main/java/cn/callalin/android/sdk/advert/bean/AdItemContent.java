package cn.callalin.android.sdk.advert.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * What an item shows (text, image, images, icon, media, style) and where a click leads (url,
 * opened in the SDK's page when target is "_self").
 */
public class AdItemContent implements Serializable, JsonData<AdItemContent> {
    private String text;
    private String image;
    private String icon;
    private String url;
    private String target;
    private List<AdItemImages> images;
    private AdStyle style;
    private AdItemMedia media;

    @Override
    public AdItemContent fill(JSONObject jsonObject) {
        if (jsonObject == null) {
            return this;
        }
        text = jsonObject.optString("text", null);
        image = jsonObject.optString("image", null);
        icon = jsonObject.optString("icon", null);
        url = jsonObject.optString("url", null);
        target = jsonObject.optString("target", null);
        JSONArray imageArray = jsonObject.optJSONArray("images");
        if (imageArray != null) {
            images = new ArrayList<>();
            for (int i = 0; i < imageArray.length(); i++) {
                JSONObject obj = imageArray.optJSONObject(i);
                if (obj != null) {
                    images.add(new AdItemImages().fill(obj));
                }
            }
        }
        JSONObject styleObj = jsonObject.optJSONObject("style");
        if (styleObj != null) {
            style = new AdStyle().fill(styleObj);
        }
        JSONObject mediaObj = jsonObject.optJSONObject("media");
        if (mediaObj != null) {
            media = new AdItemMedia().fill(mediaObj);
        }
        return this;
    }

    public String getText() {
        return text;
    }

    public String getImage() {
        return image;
    }

    public String getIcon() {
        return icon;
    }

    public String getUrl() {
        return url;
    }

    public String getTarget() {
        return target;
    }

    public List<AdItemImages> getImages() {
        return images;
    }

    public AdStyle getStyle() {
        return style;
    }

    public AdItemMedia getMedia() {
        return media;
    }
}
