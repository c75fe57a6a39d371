/*
 * Holds one namespace's features as a map from key to JupiterProperty. Each JupiterProperty is an
 * immutable snapshot of the current values, the previous values, an uploaded flag and a pushable
 * flag. A setter replaces an entry only when its value changes. The new snapshot keeps the
 * previous values as old values, sets uploaded back to false, keeps the first pushable flag and
 * sets diffFromStorage. saveTo writes only while that flag is set. markUploaded compares by
 * identity, so only the snapshots that were actually sent are flagged as uploaded.
 */
package cn.callalin.android.jupiter;

import android.text.TextUtils;

import cn.callalin.android.core.config.AppConfig;
import cn.callalin.android.core.utils.LogUtils;
import cn.callalin.android.framework.core.R;

import com.alibaba.fastjson.JSONObject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 特征类。
 * <p/>
 * <ul>
 *     <li>负责更新自身属性。设值时，保留老的值，并将该属性标记为“未上传推送服务”</li>
 * </ul>
 */
public final class JupiterProperties implements Serializable {
    public static final String TAG = JupiterProperties.class.getName();

    /**
     * loadFrom replaces this map with whatever the storage returns; the constructors start with a
     * ConcurrentHashMap.
     */
    private Map<String, JupiterProperty> properties;
    private final boolean needVerification;

    public static class JupiterProperty implements Serializable {
        public final String key;
        /**
         * Values are kept as a set, so a feature can hold several values; the single-value setters
         * store exactly one.
         */
        private final Set<String> values;
        private final Set<String> oldValues;
        public final boolean uploaded;
        public final boolean pushable;

        private static final String EMPTY_VALUE = "";
        private static final Set<String> EMPTY_VALUES = new HashSet<>();

        public JupiterProperty(String key, String value, String oldValue, boolean uploaded) {
            this(key, value, oldValue, uploaded, true);
        }

        public JupiterProperty(String key, String value, String oldValue, boolean uploaded, boolean pushable) {
            this.key = key;
            // A null value throws in debug builds; in release it is logged and becomes an empty
            // set, and singleValue then returns EMPTY_VALUE.
            if (value == null) {
                if (AppConfig.isDebug()) {
                    throw new RuntimeException("value cannot be null");
                } else {
                    LogUtils.debug(TAG, "value cannot be null");
                    this.values = EMPTY_VALUES;
                }
            } else {
                this.values = new HashSet<>();
                values.add(value);
            }

            if (oldValue == null) {
                oldValues = EMPTY_VALUES;
            } else {
                oldValues = new HashSet<>();
                oldValues.add(oldValue);
            }
            this.uploaded = uploaded;
            this.pushable = pushable;
        }

        public JupiterProperty(String key, Set<String> values, Set<String> oldValues, boolean uploaded) {
            this(key, values, oldValues, uploaded, true);
        }

        /**
         * The given sets are copied, so later changes by the caller do not reach this snapshot;
         * oldValues must not be null.
         */
        public JupiterProperty(String key, Set<String> values, Set<String> oldValues, boolean uploaded, boolean pushable) {
            this.key = key;
            if (values == null) {
                if (AppConfig.isDebug()) {
                    throw new RuntimeException("values cannot be null");
                } else {
                    LogUtils.debug(TAG, "values cannot be null");
                    values = EMPTY_VALUES;
                }
            }
            this.values = new HashSet<>(values);
            this.oldValues = new HashSet<>(oldValues);
            this.uploaded = uploaded;
            this.pushable = pushable;
        }

        public String singleValue() {
            if (values.isEmpty()) {
                if (AppConfig.isDebug()) {
                    throw new RuntimeException("value cannot be null when retrieving singleValue");
                } else {
                    LogUtils.debug(TAG, "value cannot be null when retrieving singleValue");
                    return EMPTY_VALUE;
                }
            }

            // When there are several values, which one is returned depends on HashSet iteration
            // order.
            return values.iterator().next();
        }

        public String singleOldValue() {
            // Unlike singleValue, this never throws; it returns EMPTY_VALUE when there is no old
            // value.
            return oldValues.isEmpty() ? EMPTY_VALUE : oldValues.iterator().next();
        }

        public Set<String> valuesCopy() {
            return new HashSet<>(values);
        }

        public Set<String> oldValuesCopy() {
            return new HashSet<>(oldValues);
        }

    }

    public synchronized boolean isDiffFromStorage() {
        return diffFromStorage;
    }

    private boolean diffFromStorage = false;

    public final String namespace;

    public boolean isEmpty() {
        return properties.isEmpty();
    }

    /**
     * JupiterProperty does not override equals, so this set removes no entries.
     */
    public Collection<JupiterProperty> getPropertiesValuesCopy() {
        return new HashSet<>(properties.values());
    }

    public Map<String, JupiterProperty> getPropertiesCopy() {
        return new HashMap<>(properties);
    }


    public JSONObject toJSONObject() {
        JSONObject json = new JSONObject();
        for (Map.Entry<String, JupiterProperty> entry : properties.entrySet()) {
            List<String> values = new ArrayList<>(entry.getValue().valuesCopy());
            // Sorting makes the output stable regardless of HashSet order; for example, the values
            // {"b","a"} become "a,b".
            Collections.sort(values);
            json.put(entry.getKey(), TextUtils.join(",", values));
        }

        return json;
    }

    public JupiterProperties(String namespace, JupiterProperties other, boolean needVerification) {
        this.namespace = namespace;
        // The new map shares the other object's snapshots, which are immutable; diffFromStorage
        // starts out false.
        this.properties = new ConcurrentHashMap<>(other.getPropertiesCopy());
        this.needVerification = needVerification;
    }

    public JupiterProperties(String namespace, boolean needVerification) {
        this.namespace = namespace;
        this.properties = new ConcurrentHashMap<>();
        this.needVerification = needVerification;
    }

    public JupiterProperties(String namespace) {
        this(namespace, true);
    }

    public JupiterProperties(String namespace, JupiterProperties other) {
        this(namespace, other, true);
    }

    /**
     * 更新属性
     */
    public synchronized void setProperty(String key, String value, boolean pushable) {
        JupiterProperty oldProperty = properties.get(key);

        // value must not be null. The check compares against singleValue: an old {"x"} set to "x"
        // changes nothing, while setting "y" stores values {"y"} with old values {"x"}.
        if (oldProperty == null || !value.equals(oldProperty.singleValue())) {
            String oldValue = oldProperty == null ? JupiterProperty.EMPTY_VALUE : oldProperty.singleValue();
            diffFromStorage = true;

            // 保留推送字段
            boolean newPushable = oldProperty == null ? pushable : oldProperty.pushable;

            // uploaded is false, so the next unuploaded pass picks this entry up. A passed
            // pushable flag is ignored once the key exists. If verify throws in debug, the old
            // entry stays in place.
            JupiterProperty newProperty = new JupiterProperty(key, value, oldValue, false, newPushable);
            verify(newProperty);
            properties.put(key, newProperty);
        }
    }

    /**
     * 更新值为字符串属性。如果该值已存在，则覆盖。
     */
    public synchronized void setProperty(String key, String value) {
        // Properties set without a flag are pushable.
        setProperty(key, value, true);
    }

    public synchronized void setProperty(String key, int value, boolean pushable) {
        setProperty(key, Integer.toString(value), pushable);
    }

    /**
     * 更新值为Integer属性。如果该值已存在，则覆盖。
     */
    public synchronized void setProperty(String key, int value) {
        setProperty(key, Integer.toString(value));
    }

    public synchronized void setProperty(String key, long value, boolean pushable) {
        setProperty(key, Long.toString(value), pushable);
    }

    /**
     * 更新值为Long属性。如果该值已存在，则覆盖。
     */
    public synchronized void setProperty(String key, long value) {
        setProperty(key, Long.toString(value));
    }


    public synchronized void setProperty(String key, double value, boolean pushable) {
        setProperty(key, Double.toString(value), pushable);
    }

    /**
     * 更新值为Double属性。如果该值已存在，则覆盖。
     */
    public synchronized void setProperty(String key, double value) {
        setProperty(key, Double.toString(value));
    }

    public synchronized void setProperty(String key, boolean value, boolean pushable) {
        setProperty(key, Boolean.toString(value), pushable);
    }

    /**
     * 更新值为Boolean属性。如果该值已存在，则覆盖。
     */
    public synchronized void setProperty(String key, boolean value) {
        setProperty(key, Boolean.toString(value));
    }

    /**
     * 更新值为Set<String>属性。如果该值已存在，则覆盖。
     */
    public synchronized void setProperty(String key, Set<String> values, boolean pushable) {
        JupiterProperty oldProperty = properties.get(key);

        // Set equality ignores order, so {"a","b"} replacing {"b","a"} changes nothing; all
        // previous values become the old values.
        if (oldProperty == null || !values.equals(oldProperty.values)) {
            Set<String> oldValues = oldProperty == null ? JupiterProperty.EMPTY_VALUES : oldProperty.valuesCopy();
            diffFromStorage = true;

            // 保留推送字段
            boolean newPushable = oldProperty == null ? pushable : oldProperty.pushable;

            JupiterProperty newProperty = new JupiterProperty(key, values, oldValues, false, newPushable);
            verify(newProperty);
            properties.put(key, newProperty);
        }
    }

    /**
     * 更新值为Set<String>属性。如果该值已存在，则覆盖。
     */
    public synchronized void setProperty(String key, Set<String> values) {
        setProperty(key, values, true);
    }

    /**
     * 标记属性值为已上传的状态；上传后又被改过的值不是上传的那个，仍待上传
     */
    public synchronized void markUploaded(JupiterProperty sent) {
        String key = sent.key;
        JupiterProperty property = properties.get(key);
        // Every setter stores a new object, so identity fails when the key was set again after the
        // upload snapshot was taken, and the newer value stays pending.
        if (property == sent) {
            LogUtils.info(TAG, String.format("标记（%s -> %s）为已上传", key, Arrays.toString(property.valuesCopy().toArray())));
            diffFromStorage = true;
            // The old values are kept in the new snapshot, so later tag syncs still compare
            // against them.
            properties.put(key, new JupiterProperty(
                    key,
                    property.valuesCopy(),
                    property.oldValuesCopy(),
                    true,
                    property.pushable));
        }
    }

    /**
     * 加载之前存储的值
     */
    public synchronized void loadFrom(PropertyStorage storage) {
        // The map is replaced as a whole and diffFromStorage is not reset.
        properties = storage.load(namespace);
    }

    /**
     * 将属性保存到存储中
     */
    public synchronized void saveTo(PropertyStorage storage) {
        // Skips the write when nothing changed since the last save. The flag is cleared only after
        // save returns, so a save that throws leaves it set.
        if (diffFromStorage) {
            storage.save(namespace, properties);
            diffFromStorage = false;
        }
    }

    /**
     * 获取某个属性的值，如果不存在则返回默认值
     */
    public synchronized String getProperty(final String key, final String defaultValue) {
        String value = defaultValue;
        try {
            // A missing key throws NullPointerException, and an empty value in debug throws from
            // singleValue; both are caught, and the default is returned.
            value = properties.get(key).singleValue();
        } catch (Exception ignore) {
        }

        return value;
    }

    /**
     * 获取某个属性的值，如果不存在则返回默认值
     */
    public int getProperty(final String key, final int defaultValue) {
        // A stored value that does not parse, such as "abc", throws NumberFormatException here,
        // and it is not caught.
        return Integer.parseInt(getProperty(key, Integer.toString(defaultValue)));
    }

    /**
     * 获取某个属性的值，如果不存在则返回默认值
     */
    public long getProperty(final String key, final long defaultValue) {
        return Long.parseLong(getProperty(key, Long.toString(defaultValue)));
    }

    /**
     * 获取某个属性的值，如果不存在则返回默认值
     */
    public double getProperty(final String key, final double defaultValue) {
        return Double.parseDouble(getProperty(key, Double.toString(defaultValue)));
    }

    /**
     * 获取某个属性的值，如果不存在则返回默认值
     */
    public boolean getProperty(final String key, final boolean defaultValue) {
        // parseBoolean never throws; any text other than a case-insensitive "true" gives false.
        return Boolean.parseBoolean(getProperty(key, Boolean.toString(defaultValue)));
    }


    public boolean containsProperty(String key) {
        return properties.containsKey(key);
    }

    private void verify(final JupiterProperty property) {
        // Only debug builds throw on an invalid value; in release the value is still stored.
        if (needVerification) {
            boolean valid = JupiterManager.getInstance().getVerifier().verify(property);

            if (!valid && AppConfig.isDebug()) {
                throw new IllegalArgumentException(AppConfig.getApplication()
                        .getString(R.string.feature_use_error));
            }
        }
    }
}
