package cn.callalin.android.sdk.advert.bean;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * Media of an item's content ("video" ones are play-tracked).
 */
public class AdItemMedia implements Serializable, JsonData<AdItemMedia> {
    private String type;
    private String url;

    @Override
    public AdItemMedia fill(JSONObject jsonObject) {
        if (jsonObject == null) {
            return this;
        }
        type = jsonObject.optString("type", null);
        url = jsonObject.optString("url", null);
        return this;
    }

    public String getType() {
        return type;
    }

    public String getUrl() {
        return url;
    }
}
