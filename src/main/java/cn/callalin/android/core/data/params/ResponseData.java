/*
 * Holds a response's content length, body stream and status code, set only in the constructor. The
 * status code is stored but has no getter.
 */
package cn.callalin.android.core.data.params;

import java.io.InputStream;

public class ResponseData {
    public ResponseData(long contentLength, InputStream stream, int statusCode) {
        this.contentLength = contentLength;
        this.stream = stream;
        this.statusCode = statusCode;
    }

    public long getContentLength() {
        return contentLength;
    }

    public InputStream getStream() {
        return stream;
    }

    private long contentLength;
    private InputStream stream;
    private int statusCode;
}
