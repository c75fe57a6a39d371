/*
 * Holds the retention groups parsed from remote config together with an expiry timestamp. update
 * replaces all groups and moves the expiry to now plus a delay; findGroup returns the first group
 * listing a given event.
 */
package cn.callalin.android.core.stat.remain;

import android.support.annotation.Nullable;

import cn.callalin.android.core.utils.LogUtils;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 记录远程参数，并且管理该缓存的过期时间
 */
class RemainCache {

    /**
     * Starts at -1, so the cache reads as expired on its first check and forces an initial load.
     */
    private long expireTime = -1L;
    private List<RemainGroup> groups = new ArrayList<>();

    boolean isExpired() {
        return isExpiredAt(System.currentTimeMillis());
    }

    boolean isExpiredAt(long now) {
        return expireTime < now;
    }

    void update(long delayTimeInMillis, JSONArray remainJarr) {
        update(System.currentTimeMillis(), delayTimeInMillis, remainJarr);
    }

    void update(long now, long delayTimeInMillis, JSONArray remainArr) {
        // A null array keeps both the old groups and the old expiry, so isExpired stays true and
        // the next call tries again.
        if (remainArr == null) {
            LogUtils.debug("remain_stat", "新远程配置为null，不重置残留率配置以及更新时间");
            return;
        }
        loadGroups(remainArr);
        // Example: now 1,000,000 with a delay of 3,600,000 ms gives expiry 4,600,000; isExpiredAt
        // turns true only once now exceeds it.
        setExpireTime(now + delayTimeInMillis);
    }

    void setExpireTime(long expireTime) {
        this.expireTime = expireTime;
    }

    void loadGroups(JSONArray remainArr) {
        groups.clear();
        for (int i = 0; i < remainArr.size(); i++) {
            JSONObject jsonObject = remainArr.getJSONObject(i);
            groups.add(RemainGroup.fromJson(jsonObject));
        }
    }

    @Nullable
    RemainGroup findGroup(String eventId, String eventName) {
        // Groups are checked in array order, so an event listed in two groups only ever matches
        // the first.
        for (RemainGroup group : groups) {
            if (group.containsEvent(eventId, eventName)) {
                return group;
            }
        }
        return null;
    }

}
