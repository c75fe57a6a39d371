package cn.callalin.android.sdk.advert.event.target;

import cn.callalin.android.sdk.advert.ad.UIConfig;

/**
 * The UI config of an AdOptions was replaced.
 */
public final class EventUIConfigChange extends Event {
    private final UIConfig uiConfig;

    public EventUIConfigChange(UIConfig uiConfig) {
        super(true);
        this.uiConfig = uiConfig;
    }

    public UIConfig getUiConfig() {
        return uiConfig;
    }
}
