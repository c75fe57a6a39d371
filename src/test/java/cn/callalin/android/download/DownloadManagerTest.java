package cn.callalin.android.download;

import android.app.Application;
import android.content.Intent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Random;
import java.util.concurrent.atomic.AtomicReference;

import cn.callalin.android.download.client.DownloadManager;
import cn.callalin.android.download.service.DownloadService;
import cn.callalin.android.sdk.advert.ad.SdkTestSupport;
import stubs.server.StubServer;
import stubs.server.routes.SdkRoutes;

import static cn.solnetro.branch.MainLooperWaits.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The download manager over a file of the stand-in server: enqueue, run, finish, remove; and a
 * paused download resumes with a Range request for the bytes it lacks.
 */
@RunWith(RobolectricTestRunner.class)
public class DownloadManagerTest {

    private StubServer server;
    private DownloadService service;
    private byte[] bytes;
    private String url;

    @Before
    public void setUp() throws Exception {
        server = StubServer.start();
        server.reset();
        bytes = new byte[200 * 1024];
        new Random(7).nextBytes(bytes);
        SdkTestSupport.post(StubServer.ADDRESS + "/api/open/sdk/file-put.htm?name=app.apk", "application/octet-stream", bytes);
        url = StubServer.ADDRESS + "/api/open/sdk/file.htm?name=app.apk";
        service = Robolectric.buildService(DownloadService.class).create().get();
        // the public Downloads folder a device has
        android.os.Environment.getExternalStoragePublicDirectory(android.os.Environment.DIRECTORY_DOWNLOADS).mkdirs();
    }

    /** Hands the service the commands DownloadManager sent it. */
    private void runServiceCommands() {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            if (DownloadService.class.getName().equals(intent.getComponent().getClassName())) {
                service.onStartCommand(intent, 0, 1);
            }
        }
    }

    private DownloadEntity load(long id) {
        return DownloadDatabase.getInstance().load(DownloadEntity.class, id);
    }

    @Test
    public void enqueuedDownloadFinishesAndCanBeRemoved() throws Exception {
        DownloadManager.Request request = new DownloadManager.Request(url);
        request.title = "app";
        AtomicReference<Long> id = new AtomicReference<>();
        DownloadManager.getInstance().enqueue(request, id::set);
        waitFor(() -> id.get() != null);
        runServiceCommands();

        waitFor(() -> load(id.get()).getDownloadStatus() == 32);
        DownloadEntity entity = load(id.get());
        assertEquals(bytes.length, entity.getContentLength());
        assertArrayEquals(bytes, Files.readAllBytes(new File(entity.getStorePath()).toPath()));

        DownloadManager.getInstance().remove(id.get());
        runServiceCommands();
        waitFor(() -> load(id.get()) == null);
        assertFalse(new File(entity.getStorePath()).exists());
    }

    @Test
    public void downloadTheServerAnswersWithAnErrorFails() throws Exception {
        AtomicReference<Long> id = new AtomicReference<>();
        DownloadManager.getInstance().enqueue(new DownloadManager.Request(StubServer.ADDRESS + "/api/open/sdk/missing.apk"), id::set);
        waitFor(() -> id.get() != null);
        runServiceCommands();

        waitFor(() -> load(id.get()).getDownloadStatus() == 64 || load(id.get()).getDownloadStatus() == 32);
        assertEquals(64, load(id.get()).getDownloadStatus());
    }

    @Test
    public void pausedDownloadResumesWithARangeRequest() throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "part.apk");
        int have = 64 * 1024;
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(Arrays.copyOf(bytes, have));
        }
        DownloadManager.Request request = new DownloadManager.Request(url);
        DownloadEntity paused = DownloadEntity.createFromRequest(request);
        paused.setStorePath(file.getAbsolutePath());
        paused.setDownloadedLength(have);
        paused.setContentLength(bytes.length);
        paused.setDownloadStatus(16);
        long id = DownloadDatabase.getInstance().insert(paused);

        // what DownloadManager.resume(id) sends the service
        service.onStartCommand(new Intent(RuntimeEnvironment.getApplication(), DownloadService.class)
                .setAction("ACTION_RESUME").putExtra("PARAM_TASK_ID", id), 0, 1);
        waitFor(() -> load(id).getDownloadStatus() == 32);
        assertTrue(SdkRoutes.state(server).ranges.contains("bytes=" + have + "-"));
        assertArrayEquals(bytes, Files.readAllBytes(file.toPath()));
    }
}
