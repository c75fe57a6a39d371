package cn.callalin.android.jupiter;

import android.content.Context;
import android.content.SharedPreferences;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.HashSet;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * PropertyStorage in the shared preferences "jupiter_properties": one JSON array per namespace,
 * each property with its values, old values and its uploaded and pushable marks.
 */
public class PreferencePropertyStorage implements PropertyStorage {

    private final SharedPreferences prefs;

    public PreferencePropertyStorage(Context context) {
        prefs = context.getSharedPreferences("jupiter_properties", Context.MODE_PRIVATE);
    }

    @Override
    public Map<String, JupiterProperties.JupiterProperty> load(String namespace) {
        Map<String, JupiterProperties.JupiterProperty> properties = new ConcurrentHashMap<>();
        JSONArray stored = JSON.parseArray(prefs.getString(namespace, "[]"));
        for (int i = 0; stored != null && i < stored.size(); i++) {
            JSONObject p = stored.getJSONObject(i);
            String key = p.getString("key");
            properties.put(key, new JupiterProperties.JupiterProperty(key,
                    new HashSet<>(p.getJSONArray("values").toJavaList(String.class)),
                    new HashSet<>(p.getJSONArray("oldValues").toJavaList(String.class)),
                    p.getBooleanValue("uploaded"), p.getBooleanValue("pushable")));
        }
        return properties;
    }

    @Override
    public void save(String namespace, Map<String, JupiterProperties.JupiterProperty> properties) {
        JSONArray stored = new JSONArray();
        for (JupiterProperties.JupiterProperty property : properties.values()) {
            JSONObject p = new JSONObject();
            p.put("key", property.key);
            p.put("values", property.valuesCopy());
            p.put("oldValues", property.oldValuesCopy());
            p.put("uploaded", property.uploaded);
            p.put("pushable", property.pushable);
            stored.add(p);
        }
        prefs.edit().putString(namespace, stored.toJSONString()).apply();
    }
}
