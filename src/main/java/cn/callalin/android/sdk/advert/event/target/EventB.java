/*
 * Holds one event's state as plain fields. Identifiers, key, options and the cache switch are
 * fixed by the constructor, while the flags, tag and url change only through their setters. No
 * method reads one field to change another, so each getter returns exactly what the constructor or
 * the last setter stored.
 */
package cn.callalin.android.sdk.advert.event.target;

import cn.callalin.android.sdk.advert.ad.AdOptions;

public final class EventB extends Event {
    /**
     * enableCache is fixed at construction. cacheable, read by isCacheable and written by
     * setCacheable, can change later, so the two may disagree.
     */
    private final boolean enableCache;
    private final long recordId;
    private final String key;
    private final AdOptions adOptions;
    private final int spaceId;

    private boolean cacheable;
    /**
     * Not a constructor parameter. It starts false until setFinished(true) is called.
     */
    private boolean finished;
    private boolean paused;
    private String tag;
    private boolean showing;
    private String url;
    /**
     * adspaceId (returned by getAdspaceId) and spaceId (returned by getSpaceId) are separate ints
     * with no link enforced between them.
     */
    private int adspaceId;
    /**
     * Not final, yet it has no setter, as is also true of adspaceId, so both keep their
     * constructor values.
     */
    private long resourceId;

    /**
     * Arguments are positional and several share a type, so swapping adspaceId with spaceId, or
     * recordId with resourceId, still compiles and silently stores the wrong values.
     */
    public EventB(AdOptions adOptions, boolean cacheable, String tag, boolean showing, boolean paused, String url, int adspaceId, int spaceId,
                  boolean enableCache, long recordId, String key, long resourceId) {
        // Event receives a constant true here, whatever arguments are given.
        super(true);
        this.cacheable = cacheable;
        this.tag = tag;
        this.showing = showing;
        this.paused = paused;
        this.url = url;
        this.adspaceId = adspaceId;
        this.resourceId = resourceId;
        this.spaceId = spaceId;
        this.enableCache = enableCache;
        this.recordId = recordId;
        this.key = key;
        this.adOptions = adOptions;
    }

    public String getKey() {
        return key;
    }

    public AdOptions getAdOptions() {
        return adOptions;
    }

    public long getRecordId() {
        return recordId;
    }

    public boolean isEnableCache() {
        return enableCache;
    }

    public int getSpaceId() {
        return spaceId;
    }

    public int getAdspaceId() {
        return adspaceId;
    }

    public long getResourceId() {
        return resourceId;
    }

    public boolean isCacheable() {
        return cacheable;
    }

    public void setCacheable(boolean cacheable) {
        this.cacheable = cacheable;
    }

    public boolean isFinished() {
        return finished;
    }

    public void setFinished(boolean finished) {
        this.finished = finished;
    }

    public boolean isPaused() {
        return paused;
    }

    public void setPaused(boolean paused) {
        this.paused = paused;
    }

    public boolean isShowing() {
        return showing;
    }

    public void setShowing(boolean showing) {
        this.showing = showing;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
