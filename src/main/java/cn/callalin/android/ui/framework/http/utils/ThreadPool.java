/*
 * Runs background tasks on one of two shared, statically created executors chosen by priority. LOW
 * goes to a pool whose threads run at minimum thread priority, and anything else goes to a pool at
 * normal priority. Tasks that find every running thread busy wait in an unbounded first-in,
 * first-out queue. Both pools build their non-daemon threads through PriorityThreadFactory, which
 * names them by priority and pool number.
 */
package cn.callalin.android.ui.framework.http.utils;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public class ThreadPool {

    public enum Priority {
        LOW,
        NORMAL,
    }

    /**
     * With 4 processors, the normal pool keeps 5 core threads and either pool is configured for at
     * most 9.
     */
    private static final int cpuCount = Runtime.getRuntime().availableProcessors();
    private static final int corePoolSize = cpuCount + 1;
    private static final int maxPoolSize = cpuCount * 2 + 1;

    public static final ThreadPoolExecutor lowPriorityExecutor
            = new ThreadPoolExecutor(1, maxPoolSize, 10, TimeUnit.SECONDS,
                                     new LinkedBlockingQueue<Runnable>(),
                                     new PriorityThreadFactory(Thread.MIN_PRIORITY));
    public static final ThreadPoolExecutor normalPriorityExecutor
            = new ThreadPoolExecutor(corePoolSize, maxPoolSize, 10, TimeUnit.SECONDS,
                                     new LinkedBlockingQueue<Runnable>(),
                                     new PriorityThreadFactory(Thread.NORM_PRIORITY));

    public static void execute(Runnable runnable, Priority priority) {
        if (priority == Priority.LOW) {
            lowPriorityExecutor.execute(runnable);
        } else {
            normalPriorityExecutor.execute(runnable);
        }
    }

    public static void execute(Runnable runnable) {
        execute(runnable, Priority.NORMAL);
    }

    /**
     * poolNumber is shared by every factory, so the low pool, created first, names threads
     * "pool-1-1-thread-N" and the normal pool "pool-5-2-thread-N"; the first number is the thread
     * priority.
     */
    private static class PriorityThreadFactory implements ThreadFactory {
        private static final AtomicInteger poolNumber = new AtomicInteger(1);
        private final ThreadGroup group;
        private final AtomicInteger threadNumber = new AtomicInteger(1);
        private final String namePrefix;
        private final int priority;

        PriorityThreadFactory(int priority) {
            this.priority = priority;
            group = Thread.currentThread().getThreadGroup();
            namePrefix = "pool-" + priority + "-" + poolNumber.getAndIncrement() + "-thread-";
        }

        public Thread newThread(Runnable r) {
            Thread thread = new Thread(group, r, namePrefix + threadNumber.getAndIncrement(), 0);
            thread.setDaemon(false);
            thread.setPriority(priority);
            return thread;
        }
    }

}
