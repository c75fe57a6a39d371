// Stand-in for the native library behind Riddle (its .so is not in the tree): plain Java doing the
// job its caller implies. UrlSigner signs a URL's path and query with a key and sends the bytes hex
// encoded as the "sign" parameter; here that signature is HMAC-SHA256 of the text's UTF-8 bytes
// under the key's UTF-8 bytes.
package cn.callalin.android.core.jni;

import java.nio.charset.Charset;
import java.security.GeneralSecurityException;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public final class Riddle {

    private static final String ALGORITHM = "HmacSHA256";
    private static final Charset UTF_8 = Charset.forName("UTF-8");

    private Riddle() {
    }

    /**
     * The keyed signature of text (32 bytes). A null text signs as empty; a null or empty key is
     * the empty HMAC key (HMAC pads keys with zero bytes, so one zero byte is the same key).
     */
    public static byte[] s(String text, String key) {
        byte[] keyBytes = key == null || key.isEmpty() ? new byte[1] : key.getBytes(UTF_8);
        try {
            Mac mac = Mac.getInstance(ALGORITHM);
            mac.init(new SecretKeySpec(keyBytes, ALGORITHM));
            return mac.doFinal((text == null ? "" : text).getBytes(UTF_8));
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(ALGORITHM + " not available", e);
        }
    }
}
