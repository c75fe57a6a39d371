package cn.callalin.android.sdk.advert.bean;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * The "notice" part of a dialog ad's extra: how often the dialog may show.
 */
public class AdItemDialogExtra implements Serializable, JsonData<AdItemDialogExtra> {
    private int maxShowCount;
    private long intervalSecond;

    @Override
    public AdItemDialogExtra fill(JSONObject jsonObject) {
        if (jsonObject == null) {
            return this;
        }
        maxShowCount = jsonObject.optInt("maxShowCount", 0);
        intervalSecond = jsonObject.optLong("interval", 0);
        return this;
    }

    public int getMaxShowCount() {
        return maxShowCount;
    }

    public long getIntervalSecond() {
        return intervalSecond;
    }
}
