/*
 * Read-only view of red-dot settings whose fields are filled from within this package, with
 * getShowType choosing a plain dot or a text label.
 */
package cn.callalin.android.sdk.advert.ad;

import cn.callalin.android.core.utils.StringUtils;

public class RedDotInfo {
    long intervalSecond;
    boolean shouldShow;
    String text;
    long lastClickTime;

    RedDotInfo() {
    }

    public long getIntervalSecond() {
        return intervalSecond;
    }

    public boolean shouldShow() {
        return shouldShow;
    }

    public String getText() {
        return text;
    }

    public long getLastClickTime() {
        return lastClickTime;
    }

    public ShowType getShowType() {
        // Example: text "" gives RedDot, text "NEW" gives Label.
        return StringUtils.isEmpty(text) ? ShowType.RedDot : ShowType.Label;
    }

    public enum ShowType {RedDot, Label}
}
