package cn.callalin.android.sdk.advert.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Days (yyyy-MM-dd) and hours (0-23) on which an item may show; empty lists mean any.
 */
public class AdItemCondition implements Serializable, JsonData<AdItemCondition> {
    private List<String> daylist;
    private List<Integer> hourlist;

    @Override
    public AdItemCondition fill(JSONObject jsonObject) {
        if (jsonObject == null) {
            return this;
        }
        JSONArray days = jsonObject.optJSONArray("daylist");
        if (days != null) {
            daylist = new ArrayList<>();
            for (int i = 0; i < days.length(); i++) {
                daylist.add(days.optString(i));
            }
        }
        JSONArray hours = jsonObject.optJSONArray("hourlist");
        if (hours != null) {
            hourlist = new ArrayList<>();
            for (int i = 0; i < hours.length(); i++) {
                hourlist.add(hours.optInt(i));
            }
        }
        return this;
    }

    public List<String> getDaylist() {
        return daylist;
    }

    public List<Integer> getHourlist() {
        return hourlist;
    }
}
