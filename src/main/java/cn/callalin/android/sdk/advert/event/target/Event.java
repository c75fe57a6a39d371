package cn.callalin.android.sdk.advert.event.target;

/**
 * Base of everything sent over the advert EventBus. Handlers of an event made with
 * mainThread=true are run on the main thread; the others on the thread that fires it.
 */
public abstract class Event {
    private final boolean mainThread;

    public Event(boolean mainThread) {
        this.mainThread = mainThread;
    }

    public boolean isMainThread() {
        return mainThread;
    }
}
