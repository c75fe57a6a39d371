/*
 * Holds one click report: the page the click came from, the clicked url, and the index and ref
 * values. Fields are set only in the constructor and have no setters.
 */
package cn.callalin.android.core.activity.tracker.http.model;

public class ClickInfo {

    private String fromUrl;
    private String url;
    private String index;
    private String ref;

    public ClickInfo(String fromUrl, String url, String index, String ref) {
        this.fromUrl = fromUrl;
        this.url = url;
        this.index = index;
        this.ref = ref;
    }

    public String getFromUrl() {
        return fromUrl;
    }

    public String getUrl() {
        return url;
    }

    public String getIndex() {
        return index;
    }

    public String getRef() {
        return ref;
    }

    @Override
    public String toString() {
        // Prints each value on its own line under the same short labels used as request parameter
        // names, e.g. i->3 for an index of "3".
        return "url->" + url + "\nfromUrl->" + fromUrl + "\ni->" + index + "\nr->" + ref;
    }
}
