package cn.callalin.android.core.update;

import java.io.Serializable;

/**
 * 升级检查的结果：服务器上的最新版本、升级提示的标题与内容、是否强制升级，以及按钮的动作（点击地址）。
 */
public class CheckUpdateInfo implements Serializable {

    private String version;
    private String title;
    private String message;
    private boolean forceUpdate;
    private TrackAction action;

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public boolean isForceUpdate() {
        return forceUpdate;
    }

    public void setForceUpdate(boolean forceUpdate) {
        this.forceUpdate = forceUpdate;
    }

    public TrackAction getAction() {
        return action;
    }

    public void setAction(TrackAction action) {
        this.action = action;
    }

    /**
     * 升级对话框上按钮的动作
     */
    public static class TrackAction implements Serializable {

        private TrackActionItem ok;

        public TrackActionItem getOk() {
            return ok;
        }

        public void setOk(TrackActionItem ok) {
            this.ok = ok;
        }
    }

    /**
     * 一个按钮的动作：点击地址（market:// 链接、应用内页面或安装包地址）
     */
    public static class TrackActionItem implements Serializable {

        private String clickUrl;

        public String getClickUrl() {
            return clickUrl;
        }

        public void setClickUrl(String clickUrl) {
            this.clickUrl = clickUrl;
        }
    }
}
