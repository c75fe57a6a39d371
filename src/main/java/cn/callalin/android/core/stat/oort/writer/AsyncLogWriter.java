/*
 * Moves database writes off the caller's thread. Each enqueued entity becomes a task on a
 * single-thread executor, so saves run one at a time in enqueue order. Each save goes through
 * OortLogDb.save and its trim check.
 */
package cn.callalin.android.core.stat.oort.writer;

import cn.callalin.android.core.stat.oort.db.OortLogDb;
import cn.callalin.android.core.stat.oort.util.ExecutorFactory;
import cn.callalin.android.core.stat.oort.model.OortLogEntity;

import java.util.concurrent.Executor;

/**
 * 事件日志记录写入器，负责将事件日志保存到数据表中。
 */
public class AsyncLogWriter {

    private final Executor executor;

    public AsyncLogWriter() {
        this.executor = ExecutorFactory.createExecutor();
    }

    /** 将指定日志写入数据库。 */
    public void enqueue(OortLogEntity entity) {
        // The queue is unbounded, so this call neither blocks nor waits for the write.
        executor.execute(new WriteTask(entity));
    }

    private static class WriteTask implements Runnable {

        private final OortLogEntity entity;

        private WriteTask(OortLogEntity entity) {
            this.entity = entity;
        }

        @Override
        public void run() {
            OortLogDb.getInstance().save(entity);
        }
    }
}
