/*
 * Gzip-compresses a byte array in memory and returns the compressed bytes. Null or empty input,
 * IOException and OutOfMemoryError all produce null.
 */
package cn.callalin.android.core.utils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.GZIPOutputStream;

/**
 * Gzip 工具
 */
public class GzipUtils {

    public static byte[] gzip(byte[] data) {
        byte[] b = null;
        if (data == null || data.length == 0) {
            return null;
        }
        ByteArrayOutputStream out;
        GZIPOutputStream gzip = null;
        try {
            out = new ByteArrayOutputStream();

            gzip = new GZIPOutputStream(out);
            gzip.write(data);
            // finish() writes the gzip trailer; without it, toByteArray would return an incomplete
            // stream.
            gzip.finish();

            b = out.toByteArray();
        } catch (OutOfMemoryError e){
            LogUtils.debug("默认替换", e);
        } catch (IOException e) {
            LogUtils.debug("默认替换", e);
        } finally {
            IoUtils.closeQuietly(gzip);
        }
        return b;
    }
}
