package cn.callalin.android.sdk.advert.util;

import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Background pool of the advert SDK (loading, tracking, preloading).
 */
public class AdExecutor implements Executor {
    private static final AdExecutor instance = new AdExecutor();

    private final ExecutorService pool = Executors.newFixedThreadPool(3, new ThreadFactory() {
        private final AtomicInteger count = new AtomicInteger();

        @Override
        public Thread newThread(Runnable r) {
            Thread thread = new Thread(r, "advert-" + count.incrementAndGet());
            thread.setDaemon(true);
            return thread;
        }
    });

    private AdExecutor() {
    }

    public static AdExecutor getInstance() {
        return instance;
    }

    @Override
    public void execute(Runnable command) {
        pool.execute(command);
    }
}
