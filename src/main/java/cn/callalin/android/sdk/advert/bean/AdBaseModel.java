package cn.callalin.android.sdk.advert.bean;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Base of the advert beans. Besides the JSON fields it carries runtime values in an extras map,
 * which is transient: it does not travel when the bean is serialized.
 */
public class AdBaseModel implements Serializable {
    private transient Map<String, Object> extras;

    public AdBaseModel fill(JSONObject jsonObject) {
        return this;
    }

    private Map<String, Object> extras() {
        if (extras == null) {
            extras = new HashMap<>();
        }
        return extras;
    }

    protected synchronized void putExtraObject(String key, Object value) {
        extras().put(key, value);
    }

    protected synchronized Object getExtraObject(String key) {
        return extras().get(key);
    }
}
