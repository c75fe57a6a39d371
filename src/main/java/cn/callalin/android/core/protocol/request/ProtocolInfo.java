/*
 * Plain holder for a protocol entry's id, url, tag and title; tag starts as an empty string, and
 * id has no getter.
 */
package cn.callalin.android.core.protocol.request;

public class ProtocolInfo {

    private String id;
    private String url;
    private String tag = "";
    private String title;

    public ProtocolInfo() {
    }

    public ProtocolInfo(String id, String url, String tag, String title) {
        this.id = id;
        this.url = url;
        // The four-argument constructor stores tag as given, so passing null replaces the empty
        // default.
        this.tag = tag;
        this.title = title;
    }

    public String getTag() {
        return tag;
    }

    public String getUrl() {
        return url;
    }

    public String getTitle() {
        return title;
    }
}
