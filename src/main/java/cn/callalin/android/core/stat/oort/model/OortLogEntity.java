package cn.callalin.android.core.stat.oort.model;

/**
 * 一条待上传的事件日志（表 t_oort_log）
 */
public class OortLogEntity {

    private long id;
    private String logGroup;
    private String logEvent;
    private String logProperties;
    private long logTimeStamp;
    private long logDuration;

    public OortLogEntity() {
    }

    public OortLogEntity(String logGroup, String logEvent, String logProperties, long logTimeStamp, long logDuration) {
        this.logGroup = logGroup;
        this.logEvent = logEvent;
        this.logProperties = logProperties;
        this.logTimeStamp = logTimeStamp;
        this.logDuration = logDuration;
    }

    public long getId() {
        return id;
    }

    public String getLogGroup() {
        return logGroup;
    }

    public String getLogEvent() {
        return logEvent;
    }

    public String getLogProperties() {
        return logProperties;
    }

    public long getLogTimeStamp() {
        return logTimeStamp;
    }

    public long getLogDuration() {
        return logDuration;
    }
}
