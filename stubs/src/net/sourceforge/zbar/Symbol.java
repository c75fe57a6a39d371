// Stand-in for zbar's native scanner (net.sourceforge.zbar; its JNI libraries can't load on the JVM
// host): one decoded code, its zbar symbol type and its text.
package net.sourceforge.zbar;

import com.google.zxing.BarcodeFormat;

import java.nio.charset.StandardCharsets;

public class Symbol {

    /** zbar's symbol type numbers and the zxing format that reads each. */
    static final Object[][] TYPES = {
            {8, BarcodeFormat.EAN_8}, {9, BarcodeFormat.UPC_E}, {12, BarcodeFormat.UPC_A},
            {13, BarcodeFormat.EAN_13}, {25, BarcodeFormat.ITF}, {34, BarcodeFormat.RSS_14},
            {35, BarcodeFormat.RSS_EXPANDED}, {38, BarcodeFormat.CODABAR}, {39, BarcodeFormat.CODE_39},
            {57, BarcodeFormat.PDF_417}, {64, BarcodeFormat.QR_CODE}, {93, BarcodeFormat.CODE_93},
            {128, BarcodeFormat.CODE_128}};

    private final int type;
    private final String data;

    Symbol(int type, String data) {
        this.type = type;
        this.data = data;
    }

    public int getType() {
        return type;
    }

    public String getData() {
        return data;
    }

    public byte[] getDataBytes() {
        return data.getBytes(StandardCharsets.UTF_8);
    }
}
