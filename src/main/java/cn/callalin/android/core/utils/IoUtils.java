/*
 * Reads a whole file or stream into a byte array and closes resources without throwing. The file
 * reader opens the stream, delegates to the stream reader and closes the stream in finally.
 */
package cn.callalin.android.core.utils;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class IoUtils {

    public static byte[] readFileBytes(File file) throws IOException {
        FileInputStream fis = null;
        try {
            fis = new FileInputStream(file);
            return readStreamBytes(fis);
        } finally {
            closeQuietly(fis);
        }
    }

    /**
     * Does not close ins, which stays owned by the caller. The whole content is held in memory, so
     * a large input needs a matching amount of heap.
     */
    public static byte[] readStreamBytes(InputStream ins) throws IOException {
        ByteArrayOutputStream bos = null;
        try {
            bos = new ByteArrayOutputStream();
            byte[] buf = new byte[8 * 1024];
            int len;
            // read returns -1 at end of stream and, with an 8 KB buffer, does not return 0, so the
            // loop runs to the end of the input.
            while ((len = ins.read(buf)) > 0) {
                bos.write(buf, 0, len);
            }
            return bos.toByteArray();
        } finally {
            closeQuietly(bos);
        }
    }

    public static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                // Any failure while closing is logged at debug level and swallowed.
                closeable.close();
            } catch (Exception e) {
                LogUtils.debug("默认替换", e);
            }
        }
    }
}
