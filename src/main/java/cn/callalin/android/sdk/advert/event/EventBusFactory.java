package cn.callalin.android.sdk.advert.event;

/**
 * Holds the one EventBus the SDK shares.
 */
public class EventBusFactory {
    private static final EventBusFactory instance = new EventBusFactory();
    private final EventBus eventBus = new EventBus();

    public static EventBusFactory getInstance() {
        return instance;
    }

    public static EventBus getBus() {
        return instance.eventBus;
    }

    public EventBus getEventBus() {
        return eventBus;
    }
}
