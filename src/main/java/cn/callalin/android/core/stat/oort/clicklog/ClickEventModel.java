package cn.callalin.android.core.stat.oort.clicklog;

/**
 * 服务器上一个点击事件的配置：事件 id 与名称
 */
public class ClickEventModel {

    private String clientEventId;
    private String clientEventName;

    public String getClientEventId() {
        return clientEventId;
    }

    public void setClientEventId(String clientEventId) {
        this.clientEventId = clientEventId;
    }

    public String getClientEventName() {
        return clientEventName;
    }

    public void setClientEventName(String clientEventName) {
        this.clientEventName = clientEventName;
    }
}
