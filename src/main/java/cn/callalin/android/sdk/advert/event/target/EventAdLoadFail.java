package cn.callalin.android.sdk.advert.event.target;

/**
 * Loading failed for the AdView with the given inner id.
 */
public final class EventAdLoadFail extends EventBase {
    private final Exception exception;

    public EventAdLoadFail(int adViewInnerId, Exception exception) {
        super(false, adViewInnerId, null, null);
        this.exception = exception;
    }

    public Exception getException() {
        return exception;
    }
}
