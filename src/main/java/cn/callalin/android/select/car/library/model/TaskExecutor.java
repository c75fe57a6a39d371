/*
 * Process-wide executor for request work, created once through a holder class on the first
 * getInstance call.
 */
package cn.callalin.android.select.car.library.model;

import android.support.annotation.NonNull;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class TaskExecutor {

    /**
     * With zero core threads and a SynchronousQueue, each task goes to an idle thread or a new
     * one, so tasks never wait in a queue, and threads idle for 60 seconds exit. The threads are
     * non-daemon.
     */
    private ExecutorService executor = new ThreadPoolExecutor(0, Integer.MAX_VALUE,
            60, TimeUnit.SECONDS,
            new SynchronousQueue<Runnable>(), new ThreadFactory() {
        @Override
        public Thread newThread(@NonNull Runnable r) {
            Thread result = new Thread(r, "OkHttp Dispatcher");
            result.setDaemon(false);
            return result;
        }
    });

    public static TaskExecutor getInstance() {
        return SingletonHolder.INSTANCE;
    }

    private TaskExecutor() {

    }

    public void execute(Runnable r) {
        // execute runs the task directly, so an exception thrown by r reaches the thread's
        // uncaught exception handler.
        executor.execute(r);
    }

    private static class SingletonHolder {
        static final TaskExecutor INSTANCE = new TaskExecutor();
    }

}
