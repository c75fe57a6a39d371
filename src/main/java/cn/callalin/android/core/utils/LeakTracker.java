/*
 * Counts, per class name, how many tracked instances have been created and how many have since
 * been garbage collected. It keeps one phantom reference per instance and one reference queue per
 * class. track registers an object; getReport drains each queue and prints the create, destroy and
 * leak counts. Both do nothing unless AppConfig.isDebug() is true. The leak count is just the
 * number of instances not yet collected, so it includes objects still in legitimate use.
 */
package cn.callalin.android.core.utils;

import java.lang.ref.PhantomReference;
import java.lang.ref.Reference;
import java.lang.ref.ReferenceQueue;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import cn.callalin.android.core.config.AppConfig;

/**
 * Android内存泄漏探测器<br/>
 * 仅对调试有用，在Release版本中即无用也无害<br/>
 * <p/>
 * 使用方法：<br/>
 * <pre>
 * public class MyClass {
 *     public MyClass() {
 *     	 LeakTracker.track(this);
 *     }
 * }
 * </pre>
 */
public class LeakTracker {

    /**
     * Keyed by fully qualified class name; entries are only ever added, never removed.
     */
    private static Map<String, ClassLeakStats> classStats = new ConcurrentHashMap<String, ClassLeakStats>();

    public static void track(Object obj) {
        if (!AppConfig.isDebug()) return;

        String className = obj.getClass().getName();
        ClassLeakStats stats = classStats.get(className);
        // Double-checked creation: the lock makes two threads tracking the first instance of a
        // class share one ClassLeakStats instead of overwriting each other's.
        if (stats == null) {
            synchronized (classStats) {
                stats = classStats.get(className);
                if (stats == null) {
                    stats = new ClassLeakStats();
                    classStats.put(className, stats);
                }
            }
        }
        stats.track(obj);
    }

    public static String getReport() {
        if (!AppConfig.isDebug()) return "";

        final StringBuilder sb = new StringBuilder();

        // Each entry yields a line such as
        // className:Foo,leakCount=2,createCount=5,destroyedCount=3, followed by a separator line.
        for (Map.Entry<String, ClassLeakStats> entry : classStats.entrySet()) {
            ClassLeakStats stats = entry.getValue();
            stats.drainQueue();

            sb.append("className:").append(entry.getKey()).append(",");
            sb.append("leakCount=").append(stats.getLeakCount()).append(",");
            sb.append("createCount=").append(stats.getCreateCount()).append(",");
            sb.append("destroyedCount=").append(stats.getDestroyCount());
            sb.append("\n=============================");
            sb.append("\n");
        }
        return sb.toString();
    }

    public static class ClassLeakStats {
        private ReferenceQueue refQueue = new ReferenceQueue();
        private AtomicInteger createCount = new AtomicInteger(0);
        private AtomicInteger destroyCount = new AtomicInteger(0);
        /**
         * Holding each PhantomReference here keeps the reference object itself reachable. Without
         * that, the reference could be collected and never enqueued, and destroyCount would never
         * grow.
         */
        private List<PhantomReference> refs = Collections.synchronizedList(new ArrayList<PhantomReference>());

        void drainQueue() {
            Reference ref = refQueue.poll();
            while (ref != null) {
                // Removing the enqueued reference lets it be collected and counts its tracked
                // object as destroyed.
                refs.remove(ref);
                destroyCount.incrementAndGet();
                ref = refQueue.poll();
            }
        }

        void track(Object obj) {
            PhantomReference ref = new PhantomReference(obj, refQueue);
            refs.add(ref);
            createCount.incrementAndGet();
        }

        public int getCreateCount() {
            return createCount.get();
        }

        public int getDestroyCount() {
            return destroyCount.get();
        }

        public int getLeakCount() {
            drainQueue(); //计算内存泄漏数量前,先把ReferenceQueue清空
            return createCount.get() - destroyCount.get();
        }
    }
}
