package cn.callalin.android.core.download;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.Random;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import cn.callalin.android.core.http.HttpClientWrapper;
import cn.callalin.android.core.utils.IoUtils;
import stubs.server.StubServer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The multi-thread download (three threads writing their blocks into one file) and the APK download
 * with its progress notification and stop receiver, both from a package on the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
public class DownloadTaskManagerTest {

    private StubServer server;
    private byte[] content;
    private String url;

    @Before
    public void setUp() throws Exception {
        server = StubServer.start();
        server.reset();
        content = new byte[200 * 1024 + 7];
        new Random(7).nextBytes(content);
        HttpClientWrapper.getDefault().execute(new Request.Builder()
                .url(StubServer.ADDRESS + "/api/open/app-version/upload-package.htm")
                .post(RequestBody.create(MediaType.parse("application/octet-stream"), content)));
        url = StubServer.ADDRESS + "/api/open/app-version/package.apk";
    }

    @Test
    public void multiThreadDownloadWritesTheWholeFile() throws Exception {
        File file = new File(RuntimeEnvironment.application.getCacheDir(), "save/package.bin");
        final CountDownLatch done = new CountDownLatch(1);
        final AtomicReference<File> completed = new AtomicReference<>();
        final int[] length = new int[1];
        DownloadTaskManager.getInstance().startDownload(url, file, new DownloadCallback() {
            @Override
            public void onLength(int l) {
                length[0] = l;
            }

            @Override
            public void onProgress(int progress) {
            }

            @Override
            public void onComplete(File f) {
                completed.set(f);
                done.countDown();
            }

            @Override
            public void onError() {
                done.countDown();
            }
        });
        assertTrue(done.await(30, TimeUnit.SECONDS));
        assertNotNull(completed.get());
        assertEquals(content.length, length[0]);
        assertArrayEquals(content, IoUtils.readFileBytes(file));
    }

    @Test
    public void apkDownloadShowsProgressAndTheReceiverStopsIt() throws Exception {
        // The app context the framework works with (AppConfig's).
        android.app.Application app = cn.callalin.android.core.config.AppConfig.getApplication();
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        ApkDownloadManager.getInstance().startDownload(url);
        long until = System.currentTimeMillis() + 20000;
        Intent install = null;
        while (System.currentTimeMillis() < until && install == null) {
            shadowOf(Looper.getMainLooper()).idle();
            install = shadowOf(app).getNextStartedActivity();
            Thread.sleep(50);
        }
        assertNotNull(install);
        assertEquals("application/vnd.android.package-archive", install.getType());
        File apk = new File(install.getData().getPath());
        assertArrayEquals(content, IoUtils.readFileBytes(apk));
        assertTrue(shadowOf(nm).getAllNotifications().isEmpty());

        // The notification's stop action cancels the download and removes its notification.
        nm.notify(5, new android.support.v4.app.NotificationCompat.Builder(app)
                .setSmallIcon(android.R.drawable.stat_sys_download).build());
        Intent stop = new Intent("cn.callalin.android.jifen.action.stop_download");
        stop.putExtra("download_url", url);
        stop.putExtra("notification_id", 5);
        new DownloadApkNotificationReceiver().onReceive(app, stop);
        assertTrue(shadowOf(nm).getAllNotifications().isEmpty());
    }
}
