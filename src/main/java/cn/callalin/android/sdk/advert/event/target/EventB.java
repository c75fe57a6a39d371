package cn.callalin.android.sdk.advert.event.target;

import cn.callalin.android.sdk.advert.ad.AdOptions;

public final class EventB extends Event {
    /**
     * enableCache is fixed at construction. cacheable, read by ib and written by sb, can change
     * later, so the two may disagree.
     */
    private final boolean enableCache;
    private final long recordId;
    private final String key;
    private final AdOptions adOptions;
    private final int spaceId;

    private boolean cacheable;
    /**
     * Not a constructor parameter. It starts false until saf(true) is called.
     */
    private boolean finished;
    private boolean paused;
    private String tag;
    private boolean showing;
    private String url;
    /**
     * adspaceId (returned by getI) and spaceId (returned by getSi) are separate ints with no link
     * enforced between them.
     */
    private int adspaceId;
    private long resourceId;

    /**
     * Parameter order differs from field order. adspaceId and spaceId are adjacent ints, so
     * swapping them at a call site still compiles.
     */
    public EventB(AdOptions adOptions, boolean cacheable, String tag, boolean showing, boolean paused, String url, int adspaceId, int spaceId,
                  boolean enableCache, long recordId, String key, long resourceId) {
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

    public String getK() {
        return key;
    }

    public AdOptions getAdOptions() {
        return adOptions;
    }

    public long getRecI() {
        return recordId;
    }

    public boolean isEc() {
        return enableCache;
    }

    public int getSi() {
        return spaceId;
    }

    public int getI() {
        return adspaceId;
    }

    public long getR() {
        return resourceId;
    }

    public boolean ib() {
        return cacheable;
    }

    public void sb(boolean cacheable) {
        this.cacheable = cacheable;
    }

    public boolean iaf() {
        return finished;
    }

    public void saf(boolean finished) {
        this.finished = finished;
    }

    public boolean ip() {
        return paused;
    }

    public void sp(boolean paused) {
        this.paused = paused;
    }

    public boolean is() {
        return showing;
    }

    public void ss(boolean showing) {
        this.showing = showing;
    }

    public String gt() {
        return tag;
    }

    public void st(String tag) {
        this.tag = tag;
    }

    public String gu() {
        return url;
    }

    public void su(String url) {
        this.url = url;
    }
}
