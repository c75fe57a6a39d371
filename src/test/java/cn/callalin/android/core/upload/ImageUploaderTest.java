package cn.callalin.android.core.upload;

import android.graphics.Bitmap;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;

import cn.callalin.android.core.api.ImageUploadResult;
import stubs.server.StubServer;
import stubs.server.routes.BaseRoutes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** An image file goes up as a JPEG of at most 300 KB and its URL comes back. */
@RunWith(RobolectricTestRunner.class)
public class ImageUploaderTest {

    private StubServer server;

    @Before
    public void setUp() {
        server = StubServer.start();
        server.reset();
    }

    @Test
    public void uploadsAJpegAndAnswersItsUrl() throws Exception {
        File file = new File(RuntimeEnvironment.application.getCacheDir(), "photo.png");
        Bitmap bitmap = Bitmap.createBitmap(1200, 900, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xff3366cc);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }

        ImageUploadResult result = new ImageUploader("", "").upload(file);

        assertNotNull(result.getUrl());
        byte[] sent = BaseRoutes.image(server, result.getUrl());
        assertNotNull(sent);
        assertTrue(sent.length <= 300 * 1024);
        assertEquals((byte) 0xFF, sent[0]);
        assertEquals((byte) 0xD8, sent[1]);
    }
}
