package cn.callalin.android.sdk.advert.event.target;

/**
 * A log line or an error raised somewhere in the SDK.
 */
public final class EventLog extends Event {
    private final Object sender;
    private final String message;
    private final Throwable error;

    public EventLog(Object sender, Throwable error) {
        this(sender, error == null ? null : error.getMessage(), error);
    }

    public EventLog(Object sender, String message, Throwable error) {
        super(false);
        this.sender = sender;
        this.message = message;
        this.error = error;
    }

    public Object getSender() {
        return sender;
    }

    public String getMessage() {
        return message;
    }

    public Throwable getError() {
        return error;
    }
}
