/*
 * Turns an event call into an OortLogEntity stamped with the current time, hands it to a
 * background writer for storage, and calls the upload scheduler after each event. Each logger
 * creates its own writer and scheduler and starts scheduled uploads in its constructor.
 */
package cn.callalin.android.core.stat.oort.logger;

import cn.callalin.android.core.stat.oort.scheduler.UploadScheduler;
import cn.callalin.android.core.stat.oort.product.ProductProvider;
import cn.callalin.android.core.stat.oort.writer.AsyncLogWriter;
import cn.callalin.android.core.stat.oort.model.OortLogEntity;

import com.alibaba.fastjson.JSON;

import java.util.Map;

/**
 * Oort 日志记录器。
 */
public class OortLogger {

    /** 异步日志写入器。 */
    private final AsyncLogWriter writer;
    // 定时上传器
    private final UploadScheduler cache;

    public OortLogger(ProductProvider productProvider) {
        this.writer = new AsyncLogWriter();
        this.cache = new UploadScheduler(productProvider);
        cache.scheduleUpload();
    }

    /** 记录事件日志。 */
    public void logEvent(String logGroup, String logEvent, Map<String, Object> logProperties, long logDuration) {
        // Properties are serialised to a JSON string with fastjson; a null map stays null rather
        // than becoming "{}".
        String logPropertiesJson = (logProperties == null ? null : JSON.toJSON(logProperties).toString());
        OortLogEntity event = new OortLogEntity(logGroup, logEvent, logPropertiesJson, System.currentTimeMillis(),
                logDuration);
        // Returns at once; the row is written later on the writer's thread.
        writer.enqueue(event);
        cache.scheduleUploadIfIdle();
    }
}
