package cn.callalin.android.sdk.advert.ad;

import java.util.HashMap;
import java.util.Map;

/**
 * One monitor per id. lock(id) hands out the monitor (made on first use) and counts the holder;
 * unlock(id) drops the monitor once nobody holds it.
 */
public class AdLock {
    private final Map<Integer, Object> locks = new HashMap<>();
    private final Map<Integer, Integer> holders = new HashMap<>();

    public synchronized Object lock(int id) {
        Object lock = locks.get(id);
        if (lock == null) {
            lock = new Object();
            locks.put(id, lock);
        }
        Integer count = holders.get(id);
        holders.put(id, count == null ? 1 : count + 1);
        return lock;
    }

    public synchronized void unlock(int id) {
        Integer count = holders.get(id);
        if (count == null || count <= 1) {
            holders.remove(id);
            locks.remove(id);
        } else {
            holders.put(id, count - 1);
        }
    }
}
