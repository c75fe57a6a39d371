// Stand-in for zbar's native scanner (net.sourceforge.zbar; its JNI libraries can't load on the JVM
// host): scans the crop of a grey camera frame with zxing for the symbol types enabled through
// setConfig (type 0 stands for all of them); other settings (scan density) have no zxing match.
package net.sourceforge.zbar;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ImageScanner {

    /** zbar's ZBAR_CFG_ENABLE. */
    private static final int ENABLE = 0;

    /** Enabled zbar symbol types and their zxing formats. */
    private final Map<Integer, BarcodeFormat> enabled = new LinkedHashMap<>();
    private SymbolSet results = new SymbolSet(new ArrayList<Symbol>());

    public void setConfig(int symbol, int config, int value) {
        if (config != ENABLE) {
            return;
        }
        for (Object[] type : Symbol.TYPES) {
            if (symbol == 0 || symbol == (Integer) type[0]) {
                if (value != 0) {
                    enabled.put((Integer) type[0], (BarcodeFormat) type[1]);
                } else {
                    enabled.remove(type[0]);
                }
            }
        }
    }

    /** Scans the image's crop; answers how many codes it found (0 or 1: zxing reads one a frame). */
    public int scanImage(Image image) {
        List<Symbol> found = new ArrayList<>();
        if (!enabled.isEmpty() && image.data != null && image.cropWidth > 0 && image.cropHeight > 0) {
            Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
            hints.put(DecodeHintType.POSSIBLE_FORMATS, new ArrayList<>(enabled.values()));
            PlanarYUVLuminanceSource grey = new PlanarYUVLuminanceSource(image.data, image.width, image.height,
                    image.cropX, image.cropY, image.cropWidth, image.cropHeight, false);
            try {
                Result result = new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(grey)), hints);
                for (Map.Entry<Integer, BarcodeFormat> e : enabled.entrySet()) {
                    if (e.getValue() == result.getBarcodeFormat()) {
                        found.add(new Symbol(e.getKey(), result.getText()));
                        break;
                    }
                }
            } catch (ReaderException e) {
                // no code in this frame
            }
        }
        results = new SymbolSet(found);
        return found.size();
    }

    public SymbolSet getResults() {
        return results;
    }
}
