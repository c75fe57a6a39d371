package cn.callalin.android.sdk.advert.event.handler;

import cn.callalin.android.sdk.advert.event.EventBusFactory;

/**
 * Puts the SDK's own event handlers on the shared bus (once).
 */
public class EventHandlerProvider {
    private static final EventHandlerProvider instance = new EventHandlerProvider();
    private boolean registered;

    public static EventHandlerProvider getInstance() {
        return instance;
    }

    public synchronized void register() {
        if (registered) {
            return;
        }
        registered = true;
        EventBusFactory.getBus().register(new EventAdItemHandler());
    }
}
