package cn.callalin.android.core.stat.oort.model;

/**
 * 上传给采集服务的一条事件：分组、事件、属性（JSON 文本）、时间、时长
 */
public class LogEventSendModel {

    private String group;
    private String event;
    private String properties;
    private long timestamp;
    private long duration;

    public LogEventSendModel() {
    }

    public LogEventSendModel(String group, String event, String properties, long timestamp, long duration) {
        this.group = group;
        this.event = event;
        this.properties = properties;
        this.timestamp = timestamp;
        this.duration = duration;
    }

    public String getGroup() {
        return group;
    }

    public String getEvent() {
        return event;
    }

    public String getProperties() {
        return properties;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public long getDuration() {
        return duration;
    }
}
