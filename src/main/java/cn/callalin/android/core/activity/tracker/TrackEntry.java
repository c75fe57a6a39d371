/*
 * Immutable record of one page event: the page URL, whether the page started or finished, and the
 * time it was recorded in milliseconds. TrackReporter pairs these records into timed tracks.
 */
package cn.callalin.android.core.activity.tracker;

public class TrackEntry {

    /**
     * the page's url.
     */
    private String url;

    /**
     * inner event type
     */
    private Event event;

    /**
     * timeInMillis when @{event} is recorded
     */
    private long startMs;

    public TrackEntry(String url, Event event, long startMs) {
        this.url = url;
        this.event = event;
        this.startMs = startMs;
    }

    public String getUrl() {
        return url;
    }

    public Event getEvent() {
        return event;
    }

    public long getStartMs() {
        return startMs;
    }
}
