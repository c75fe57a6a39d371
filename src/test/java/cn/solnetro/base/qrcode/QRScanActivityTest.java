package cn.solnetro.base.qrcode;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.hardware.Camera;
import android.net.Uri;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.util.ReflectionHelpers;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.imageio.ImageIO;

import cn.callalin.android.message.barcode.dispatch.ScanResultDispatcher;
import me.dm7.barcodescanner.core.CameraWrapper;
import me.dm7.barcodescanner.zbar.ZBarScannerView;
import cn.solnetro.branch.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static cn.solnetro.branch.MainLooperWaits.waitFor;
import static cn.solnetro.branch.MainLooperWaits.waitForValue;

/**
 * Scanning a QR code: a picture from the gallery is decoded with zxing, a camera frame by the zbar
 * scanner view; either goes to the screen waiting for it through ScanResultDispatcher.
 */
@RunWith(RobolectricTestRunner.class)
public class QRScanActivityTest {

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
        QRScanActivity scan = Robolectric.buildActivity(QRScanActivity.class).setup().get();
        chooseFromGallery(scan, text);

        waitFor(() -> !received.isEmpty());
        assertEquals(text, received.get(0));
        waitFor(scan::isFinishing);
    }

    /** Picks a picture of a QR code holding the text, as a screenshot in the gallery would hold it. */
    public static void chooseFromGallery(QRScanActivity scan, String text) throws Exception {
        BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 180, 180);
        BufferedImage image = new BufferedImage(code.getWidth(), code.getHeight(), BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < code.getWidth(); x++) {
            for (int y = 0; y < code.getHeight(); y++) {
                image.setRGB(x, y, code.get(x, y) ? 0x000000 : 0xFFFFFF);
            }
        }
        File picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), "code.png");
        ImageIO.write(image, "png", picture);
        scan.findViewById(R.id.album_view).performClick();
        Intent chooser = shadowOf(scan).getNextStartedActivityForResult().intent;
        shadowOf(scan).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
    }

    @Test
    public void aCameraReadGoesToTheNewestScreenThatTakesIt() throws Exception {
        final List<String> declined = new ArrayList<>();
        ScanResultDispatcher.ResultListener other = result -> declined.add(result.getText()) && false;
        ScanResultDispatcher.getInstance().addListener(other);
        ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());

        QRScanActivity scan = Robolectric.buildActivity(QRScanActivity.class).setup().get();
        // The scanner opens the back camera on its own thread and shows its preview on the main one.
        final ZBarScannerView scanner = (ZBarScannerView) scan.findViewById(R.id.view_scan);
        Camera camera = waitForValue(() -> scanner.getChildCount() > 1
                ? ((CameraWrapper) ReflectionHelpers.getField(scanner, "mCameraWrapper")).mCamera : null);
        Camera.Size size = camera.getParameters().getPreviewSize();
        // A grey preview frame with the code held in the middle of the scanner's box.
        byte[] frame = new byte[size.width * size.height];
        Arrays.fill(frame, (byte) 0xFF);
        Rect box = scanner.getFramingRectInPreview(size.width, size.height);
        int side = box.height() * 2 / 3;
        BitMatrix code = new QRCodeWriter().encode("VENDOR-42", BarcodeFormat.QR_CODE, side, side);
        for (int y = 0; y < side; y++) {
            for (int x = 0; x < side; x++) {
                if (code.get(x, y)) {
                    frame[(box.centerY() - side / 2 + y) * size.width + box.centerX() - side / 2 + x] = 0;
                }
            }
        }
        scanner.onPreviewFrame(frame, camera);

        waitFor(() -> !received.isEmpty());
        assertEquals("VENDOR-42", declined.get(0));
        assertEquals("VENDOR-42", received.get(0));
        assertTrue(scan.isFinishing());
        // The listener that took it is done; a later result finds nobody waiting but the decliner.
        assertFalse(ScanResultDispatcher.getInstance().dispatch(new com.google.zxing.Result("again", null, null, null)));
        assertEquals(1, received.size());
        ScanResultDispatcher.getInstance().removeListener(other);
    }
}
