package cn.solnetro.base.common.api;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.imageio.ImageIO;

import cn.callalin.android.core.api.async.AsyncExecutor;
import stubs.server.StubServer;
import stubs.server.routes.BaseRoutes;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * Photos of a form are compressed and uploaded; the screen gets back their URLs.
 */
@RunWith(RobolectricTestRunner.class)
public class ImageUploadTaskTest {

    @Before
    public void setUp() {
        StubServer.start().reset();
    }

    @Test
    public void photoIsUploadedAndItsUrlReturned() throws Exception {
        Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
        File photo = new File(screen.getCacheDir(), "damage.png");
        Bitmap bitmap = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        try (FileOutputStream out = new FileOutputStream(photo)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }

        final List<String> urls = new ArrayList<>();
        AsyncExecutor.execute(new ImageUploadTask<Activity>(screen, Collections.singletonList(photo.getPath())) {
            @Override
            public void onUploaded(List<String> uploaded) {
                urls.addAll(uploaded);
            }
        });
        long end = System.currentTimeMillis() + 10000;
        while (urls.isEmpty() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }

        assertEquals(1, urls.size());
        BufferedImage sent = ImageIO.read(new ByteArrayInputStream(BaseRoutes.image(StubServer.start(), urls.get(0))));
        assertEquals(64, sent.getWidth());
        assertEquals(48, sent.getHeight());
    }
}
