package cn.solnetro.base.qrcode;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import me.dm7.barcodescanner.zbar.ZBarScannerView;
import net.sourceforge.zbar.ImageScanner;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import cn.callalin.android.message.barcode.dispatch.ScanResultDispatcher;
import cn.solnetro.branch.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static cn.solnetro.branch.MainLooperWaits.waitFor;

/**
 * Scanning a QR code: a picture from the gallery is decoded with zxing, a camera read is taken as
 * it comes; either goes to the screen waiting for it through ScanResultDispatcher.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = {"net.sourceforge.zbar", "me.dm7.barcodescanner.zbar"},
        shadows = {QRScanActivityTest.ShadowImageScanner.class, QRScanActivityTest.ShadowZBarScannerView.class})
public class QRScanActivityTest {

    /** The ZBar camera scanner's native libraries can't load on this machine; no camera runs here. */
    @Implements(ImageScanner.class)
    public static class ShadowImageScanner {
        @Implementation
        protected static void __staticInitializer__() {
        }
    }

    @Implements(ZBarScannerView.class)
    public static class ShadowZBarScannerView extends org.robolectric.shadows.ShadowViewGroup {
        @Implementation
        protected static void __staticInitializer__() {
        }
    }

    private final List<String> received = new ArrayList<>();
    private final ScanResultDispatcher.ResultListener waiting = result -> received.add(result.getText());

    @Before
    public void setUp() {
        ScanResultDispatcher.getInstance().addListener(waiting);
    }

    @After
    public void tearDown() {
        ScanResultDispatcher.getInstance().removeListener(waiting);
    }

    @Test
    public void galleryPictureIsDecodedAndHandedOn() throws Exception {
        final String text = "https://vendor.example/bind?id=12&name=Shop";
        // A picture of the code, as a screenshot in the gallery would hold it.
        BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 180, 180);
        BufferedImage image = new BufferedImage(code.getWidth(), code.getHeight(), BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < code.getWidth(); x++) {
            for (int y = 0; y < code.getHeight(); y++) {
                image.setRGB(x, y, code.get(x, y) ? 0x000000 : 0xFFFFFF);
            }
        }
        final File[] picture = {new File(RuntimeEnvironment.getApplication().getCacheDir(), "code.png")};
        ImageIO.write(image, "png", picture[0]);

        QRScanActivity scan = Robolectric.buildActivity(QRScanActivity.class).setup().get();
        scan.findViewById(R.id.album_view).performClick();
        Intent chooser = shadowOf(scan).getNextStartedActivityForResult().intent;
        shadowOf(scan).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture[0])));

        waitFor(() -> !received.isEmpty());
        assertEquals(text, received.get(0));
        waitFor(scan::isFinishing);
    }

    @Test
    public void aCameraReadGoesToTheNewestScreenThatTakesIt() {
        final List<String> declined = new ArrayList<>();
        ScanResultDispatcher.ResultListener other = result -> declined.add(result.getText()) && false;
        ScanResultDispatcher.getInstance().addListener(other);

        QRScanActivity scan = Robolectric.buildActivity(QRScanActivity.class).setup().get();
        me.dm7.barcodescanner.zbar.Result read = new me.dm7.barcodescanner.zbar.Result();
        read.setContents("VENDOR-42");
        scan.handleResult(read);

        assertEquals("VENDOR-42", declined.get(0));
        assertEquals("VENDOR-42", received.get(0));
        assertTrue(scan.isFinishing());
        // The listener that took it is done; a later result finds nobody waiting but the decliner.
        assertFalse(ScanResultDispatcher.getInstance().dispatch(new com.google.zxing.Result("again", null, null, null)));
        assertEquals(1, received.size());
        ScanResultDispatcher.getInstance().removeListener(other);
    }
}
