package cn.callalin.android.core.security;

import android.util.Base64;

/**
 * 十六进制与 Base64 编码
 */
public class Encoding {

    private static final char[] HEX = "0123456789abcdef".toCharArray();

    private Encoding() {
    }

    /**
     * 小写十六进制；null 为 null
     */
    public static String encodeHex(byte[] data) {
        if (data == null) {
            return null;
        }
        char[] out = new char[data.length * 2];
        for (int i = 0; i < data.length; i++) {
            out[i * 2] = HEX[(data[i] >> 4) & 0xF];
            out[i * 2 + 1] = HEX[data[i] & 0xF];
        }
        return new String(out);
    }

    public static byte[] decodeBase64(String text) {
        return text == null ? null : Base64.decode(text, Base64.DEFAULT);
    }

    public static String encodeBase64(byte[] data) {
        return data == null ? null : Base64.encodeToString(data, Base64.NO_WRAP);
    }
}
