/*
 * Serializable holder for one push message, carried as an intent extra to PushActivity. Its string
 * fields are plain getters and setters, and getData turns the raw dataContent text into a
 * JSONObject on each call.
 */
package cn.callalin.android.push.data;

import cn.callalin.android.core.utils.LogUtils;
import cn.callalin.android.core.utils.StringUtils;

import java.io.Serializable;

import org.json.JSONObject;

public class PushData implements Serializable {
    private String pid;
    private String showAction;
    private String dataContent;
    private String showUrl;
    private String suffix;

    public String getShowUrl() {
        return showUrl;
    }

    public void setShowUrl(String showUrl) {
        this.showUrl = showUrl;
    }

    public String getPid() {
        return pid;
    }

    public void setPid(String pid) {
        this.pid = pid;
    }

    public String getShowAction() {
        return showAction;
    }

    public void setShowAction(String showAction) {
        this.showAction = showAction;
    }

    public String getDataContent() {
        return dataContent;
    }

    public void setDataContent(String dataContent) {
        this.dataContent = dataContent;
    }

    public String getSuffix() {
        return suffix;
    }

    public void setSuffix(String suffix) {
        this.suffix = suffix;
    }

    /**
     * Parses dataContent afresh on every call. It returns null when the text is null, empty or not
     * valid JSON: "{\"id\":5}" gives an object with id 5, while "abc" is logged at debug level and
     * yields null.
     */
    public JSONObject getData() {
        JSONObject pushDataJson = null;
        if (!StringUtils.isEmpty(dataContent)) {
            try {
                pushDataJson = new JSONObject(dataContent);
            } catch (Exception e) {
                LogUtils.debug("Exception", e);
            }
        }
        return pushDataJson;
    }
}
