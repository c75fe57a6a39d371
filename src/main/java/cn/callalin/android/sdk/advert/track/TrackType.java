package cn.callalin.android.sdk.advert.track;

/**
 * Kinds of ad tracking; the type is the ${action} value of the track URL template.
 */
public enum TrackType {
    View("view"), Click("click"), Play("play");

    private final String type;

    TrackType(String type) {
        this.type = type;
    }

    public String getType() {
        return type;
    }
}
