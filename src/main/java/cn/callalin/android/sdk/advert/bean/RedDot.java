package cn.callalin.android.sdk.advert.bean;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * Red dot (or label text) on an item, shown again once interval seconds passed since its last
 * click.
 */
public class RedDot implements Serializable, JsonData<RedDot> {
    private long interval;
    private String text;

    @Override
    public RedDot fill(JSONObject jsonObject) {
        if (jsonObject == null) {
            return this;
        }
        interval = jsonObject.optLong("interval", 0);
        text = jsonObject.optString("text", null);
        return this;
    }

    public long getInterval() {
        return interval;
    }

    public String getText() {
        return text;
    }
}
