package cn.callalin.android.core.api.request.body;

import cn.callalin.android.core.data.params.NameValuePair;

import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.RequestBody;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.List;
import java.util.zip.GZIPOutputStream;

/**
 * 请求体的几种形式
 */
public class RequestBodies {

    /** 标记请求体经 gzip 压缩的请求头 */
    public static final String HEADER_GZIP = "x-data-gzip";

    private static final MediaType OCTET_STREAM = MediaType.parse("application/octet-stream");
    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");

    private RequestBodies() {
    }

    public static Body ofBytes(byte[] data) {
        return new Body(RequestBody.create(OCTET_STREAM, data == null ? new byte[0] : data), false);
    }

    public static Body ofGzipBytes(byte[] data) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        GZIPOutputStream gzip = new GZIPOutputStream(out);
        gzip.write(data == null ? new byte[0] : data);
        gzip.close();
        return new Body(RequestBody.create(OCTET_STREAM, out.toByteArray()), true);
    }

    public static Body ofParams(List<NameValuePair> params) {
        FormEncodingBuilder builder = new FormEncodingBuilder();
        boolean added = false;
        if (params != null) {
            for (NameValuePair p : params) {
                if (p != null && p.getName() != null) {
                    builder.add(p.getName(), p.getValue() == null ? "" : p.getValue());
                    added = true;
                }
            }
        }
        // FormEncodingBuilder refuses to build an empty form.
        if (!added) {
            return new Body(RequestBody.create(MediaType.parse("application/x-www-form-urlencoded"), new byte[0]), false);
        }
        return new Body(builder.build(), false);
    }

    /**
     * The cipher of encrypted bodies lived in the native library, which is not part of the build;
     * the text goes as a JSON body.
     */
    public static Body ofEncryptedBytes(byte[] data) {
        return new Body(RequestBody.create(JSON, data == null ? new byte[0] : data), false);
    }

    /**
     * 请求体与它需要的请求头
     */
    public static class Body {
        private final RequestBody requestBody;
        private final boolean gzip;

        Body(RequestBody requestBody, boolean gzip) {
            this.requestBody = requestBody;
            this.gzip = gzip;
        }

        public RequestBody getRequestBody() {
            return requestBody;
        }

        public boolean isGzip() {
            return gzip;
        }
    }
}
