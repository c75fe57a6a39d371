/*
 * One retention rule parsed from JSON: a group name, how many days to track, and the events that
 * belong to it. setEvents stores the list and rebuilds a set of string keys, so containsEvent is a
 * hash lookup instead of a list scan. Equality compares name, days and the event list.
 */
package cn.callalin.android.core.stat.remain;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import cn.callalin.android.core.utils.ListUtils;

/**
 * 留存规则配置
 */
class RemainGroup {
    private String groupName;
    private int remainDays;
    private List<EventKey> events;
    /**
     * Derived from events by rebuildKeys; it only reflects the list as it was when setEvents or
     * rebuildKeys last ran.
     */
    private Set<String> keys = new HashSet<>();

    static RemainGroup fromJson(JSONObject jsonObject) {
        RemainGroup destGroup = new RemainGroup();
        destGroup.setGroupName(jsonObject.getString("gName"));
        // getIntValue gives 0 when rDays is absent, which limits the group to reporting day 0
        // only.
        destGroup.setRemainDays(jsonObject.getIntValue("rDays"));
        JSONArray jsonArray = jsonObject.getJSONArray("eList");
        List<EventKey> events = new ArrayList<>();
        // eList is expected to be present, since its size is read directly.
        for (int i = 0; i < jsonArray.size(); i++) {
            JSONObject json = jsonArray.getJSONObject(i);
            events.add(new EventKey(json.getString("eId"), json.getString("eName")));
        }
        destGroup.setEvents(events);
        return destGroup;
    }

    boolean containsEvent(String eventId, String eventName) {
        // A null or empty events list matches nothing, whatever keys holds.
        if (ListUtils.isEmpty(events)) {
            return false;
        }
        String key = buildKey(eventId, eventName);
        return keys.contains(key);
    }

    String getGroupName() {
        return groupName;
    }

    void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    int getRemainDays() {
        return remainDays;
    }

    void setRemainDays(int remainDays) {
        this.remainDays = remainDays;
    }

    List<EventKey> getEvents() {
        return events;
    }

    void setEvents(List<EventKey> events) {
        this.events = events;
        rebuildKeys();
    }

    /**
     * rebuild，方便进行缓存优化
     */
    void rebuildKeys() {
        keys.clear();

        for (EventKey event : events) {
            keys.add(buildKey(event.id, event.name));
        }
    }

    static String buildKey(String eventId, String eventName) {
        // The id length is appended so that underscores inside the parts cannot collide: id a_b
        // with name c and id a with name b_c both join to a_b_c, but get the suffixes 3 and 1.
        return String.format("%s_%s_%s", eventId, eventName, eventId.length());
    }

    @Override
    public boolean equals(Object o) {
        if (o instanceof RemainGroup) {
            RemainGroup oth = (RemainGroup) o;
            return this.groupName.equals(oth.getGroupName())
                    && this.remainDays == oth.getRemainDays()
                    && this.events.equals(oth.getEvents());
        }
        return false;
    }
}
