package cn.solnetro.base.common;

import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.Button;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

import cn.callalin.android.core.utils.DeviceUtils;
import cn.solnetro.base.common.helper.ApkDownloadHelper;
import cn.solnetro.branch.R;
import cn.solnetro.branch.login.activity.LoginActivity;
import stubs.server.StubServer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static cn.solnetro.branch.MainLooperWaits.waitFor;

/**
 * The in-app update of the sign-in and home screens: a newer version on the server offers its
 * package, which downloads with a progress notification and is then handed to the installer.
 */
@RunWith(RobolectricTestRunner.class)
public class UpdateHelperTest {

    private final byte[] apk = new byte[64 * 1024];

    @Before
    public void setUp() throws Exception {
        StubServer.start().reset();
        Arrays.fill(apk, (byte) 7);
        post("/api/open/app-version/upload-package.htm", "application/octet-stream", apk);
    }

    @Test
    public void newerVersionIsDownloadedWithItsNotification() throws Exception {
        publish("99.0.0");
        LoginActivity screen = Robolectric.buildActivity(LoginActivity.class).setup().get();
        waitFor(() -> updateDialog() != null);
        Button ok = (Button) updateDialog().findViewById(R.id.btn_ok);
        ok.performClick();

        // The download runs on its own thread; its notification and the installer are posted to
        // the main thread, which is run one task at a time from here.
        final File dir = new File(ApkDownloadHelper.getCacheDir());
        waitForFile(dir);
        NotificationManager notifications = (NotificationManager) screen.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification shown = null;
        for (int i = 0; i < 200 && shown == null; i++) {
            shadowOf(Looper.getMainLooper()).runOneTask();
            shown = shadowOf(notifications).getAllNotifications().isEmpty() ? null : shadowOf(notifications).getAllNotifications().get(0);
        }
        assertNotNull(shown);

        final Intent[] install = new Intent[1];
        waitFor(() -> (install[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null
                && "application/vnd.android.package-archive".equals(install[0].getType()));
        assertArrayEquals(apk, Files.readAllBytes(new File(install[0].getData().getPath()).toPath()));
        assertTrue(shadowOf(notifications).getAllNotifications().isEmpty());
    }

    @Test
    public void theInstalledOrAnOlderVersionIsNotOffered() throws Exception {
        for (String version : new String[]{DeviceUtils.getVersionName(), "0.0.1"}) {
            publish(version);
            Robolectric.buildActivity(LoginActivity.class).setup();
            long end = System.currentTimeMillis() + 1500;
            while (System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(20);
            }
            assertNull(version, updateDialog());
        }
    }

    private static Dialog updateDialog() {
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d.isShowing() && d.findViewById(R.id.btn_ok) != null) {
                return d;
            }
        }
        return null;
    }

    private static void publish(String version) throws Exception {
        post("/api/open/app-version/publish.htm", "application/json",
                ("{\"system\":\"ANDROID\",\"version\":\"" + version + "\",\"content\":\"修复问题\"}").getBytes(StandardCharsets.UTF_8));
    }

    private static void waitForFile(File dir) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            File[] files = dir.listFiles();
            if (files != null) {
                for (File f : files) {
                    if (f.getName().endsWith(".apk") && f.length() == 64 * 1024) {
                        Thread.sleep(100);
                        return;
                    }
                }
            }
            Thread.sleep(20);
        }
        throw new AssertionError("no download in " + dir);
    }

    private static void post(String path, String type, byte[] body) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(StubServer.ADDRESS + path).openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", type);
        try (OutputStream out = c.getOutputStream()) {
            out.write(body);
        }
        assertEquals(200, c.getResponseCode());
    }
}
