package cn.callalin.android.core.activity.tracker.http.model;

import cn.callalin.android.core.activity.tracker.TrackEntry;

import java.io.Serializable;

/**
 * 一个页面的一段记录：地址、开始时间、状态（200 加载完成，302 未加载完就离开）和时长（毫秒）
 */
public class Track implements Serializable {

    private String url;
    private long startMs;
    private int status;
    private long duration;

    public Track(TrackEntry entry, int status, long duration) {
        this.url = entry.getUrl();
        this.startMs = entry.getStartMs();
        this.status = status;
        this.duration = duration;
    }

    public String getUrl() {
        return url;
    }

    public long getStartMs() {
        return startMs;
    }

    public int getStatus() {
        return status;
    }

    public long getDuration() {
        return duration;
    }

    @Override
    public String toString() {
        return "Track{url=" + url + ", startMs=" + startMs + ", status=" + status + ", duration=" + duration + "}";
    }
}
