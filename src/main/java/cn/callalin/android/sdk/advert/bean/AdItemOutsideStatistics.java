package cn.callalin.android.sdk.advert.bean;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * A third-party monitor of an item: for one type (view, click, play) the URL to call online and
 * the URL to keep for later when that fails.
 */
public class AdItemOutsideStatistics implements Serializable, JsonData<AdItemOutsideStatistics> {
    private String type;
    private String onlineTrack;
    private String offlineTrack;

    @Override
    public AdItemOutsideStatistics fill(JSONObject jsonObject) {
        if (jsonObject == null) {
            return this;
        }
        type = jsonObject.optString("type", null);
        onlineTrack = jsonObject.optString("onlineTrack", null);
        offlineTrack = jsonObject.optString("offlineTrack", null);
        return this;
    }

    public String getType() {
        return type;
    }

    public String getOnlineTrack() {
        return onlineTrack;
    }

    public String getOfflineTrack() {
        return offlineTrack;
    }
}
