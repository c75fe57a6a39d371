package cn.callalin.android.core.activity.tracker.http.model;

import java.io.Serializable;
import java.util.List;

/**
 * 上报的页面记录列表
 */
public class TrackerPostModel implements Serializable {

    private List<Track> data;

    public List<Track> getData() {
        return data;
    }

    public void setData(List<Track> data) {
        this.data = data;
    }
}
