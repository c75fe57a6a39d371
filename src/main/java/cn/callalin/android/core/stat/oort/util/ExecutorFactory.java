/*
 * Builds a single-thread executor with an unbounded FIFO queue, so tasks run one at a time in
 * submission order. The 10-second keep-alive has no effect because core and maximum sizes are both
 * 1.
 */
package cn.callalin.android.core.stat.oort.util;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class ExecutorFactory {

    public static ThreadPoolExecutor createExecutor() {
        return new ThreadPoolExecutor(1, 1,
                10L, TimeUnit.SECONDS,
                new LinkedBlockingQueue<Runnable>());
    }
}
