package cn.callalin.android.sdk.advert.bean;

import org.json.JSONObject;

/**
 * A bean that fills itself from a JSON object of the advert service and returns itself.
 */
public interface JsonData<T> {
    T fill(JSONObject jsonObject);
}
