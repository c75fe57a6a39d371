/*
 * Measures event durations by pairing a start call with an end call. cacheEvent stores the current
 * time and properties under a "group_event" key. takeEvent removes that entry, turns its stored
 * time into elapsed milliseconds and merges in the end-call properties. Both methods synchronize
 * on the class, guarding the shared static map. A second cacheEvent for the same key replaces the
 * earlier start.
 */
package cn.callalin.android.core.stat.oort.tracker2;

import android.support.annotation.NonNull;

import cn.callalin.android.core.utils.ListUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * 事件耗时计算缓存。
 */
public class EventCache {

    /** 事件缓存。 */
    private static Map<String, CachedEvent> cache = new HashMap<String, CachedEvent>();

    /** 将指定事件的时间戳和属性存入临时缓存。 */
    synchronized public static void cacheEvent(String logGroup, String logEvent, Map<String, Object> logProperties) {
        String key = buildKey(logGroup, logEvent);
        CachedEvent event = new CachedEvent(System.currentTimeMillis(), logProperties);
        // An existing entry for this key is overwritten, so only the latest start time counts.
        cache.put(key, event);
    }

    /** 取出指定事件时间戳，并与当前时间做差，计算出耗时。 */
    @NonNull
    synchronized public static CachedEvent takeEvent(String logGroup, String logEvent, Map<String, Object> logProperties) {
        String key = buildKey(logGroup, logEvent);
        // Removing means each start can be taken once; a second take finds nothing.
        CachedEvent event = cache.remove(key);
        // Default when no start was cached: duration 0 and null properties. This is why the method
        // never returns null.
        CachedEvent result = new CachedEvent(0, null);
        if (event != null) {
            // The stored start time is replaced by the elapsed time, e.g. cached at 1000 and taken
            // at 1750 gives 750.
            event.setTimeStamp(System.currentTimeMillis() - event.getTimeStamp());
            result = mergeProperties(event, logProperties);
        }
        return result;
    }

    private static String buildKey(String logGroup, String logEvent) {
        return logGroup + "_" + logEvent;
    }

    private static CachedEvent mergeProperties(CachedEvent cachedEvent, Map<String, Object> properties) {
        // Either map may be null or empty. The result then keeps whichever side has data.
        if (ListUtils.isEmpty(properties)) { // 传入的properties为空，直接返回缓存数据
            return cachedEvent;
        }
        if (ListUtils.isEmpty(cachedEvent.getProperties())) {
            // The end-call map itself becomes the event's map; it is not copied.
            cachedEvent.setProperties(properties);
            return cachedEvent;
        }
        // 两部分都有数据，merge
        for (Map.Entry<String, Object> paramsEntry : properties.entrySet()) {
            if (paramsEntry != null) {
                // Writes into the map given to cacheEvent. End-call values replace start values
                // that have the same key.
                cachedEvent.getProperties().put(paramsEntry.getKey(), paramsEntry.getValue());
            }
        }
        return cachedEvent;
    }

    /** 缓存的事件。 */
    public static class CachedEvent {
        private long timeStamp;
        private Map<String, Object> properties;

        public CachedEvent(long timeStamp, Map<String, Object> properties) {
            this.timeStamp = timeStamp;
            this.properties = properties;
        }

        public long getTimeStamp() {
            return timeStamp;
        }

        public void setTimeStamp(long timeStamp) {
            this.timeStamp = timeStamp;
        }

        public Map<String, Object> getProperties() {
            return properties;
        }

        public void setProperties(Map<String, Object> properties) {
            this.properties = properties;
        }
    }
}
