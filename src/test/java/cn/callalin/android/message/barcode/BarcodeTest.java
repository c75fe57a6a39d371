package cn.callalin.android.message.barcode;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.Fragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.util.concurrent.atomic.AtomicReference;

import cn.callalin.android.account.AccountManager;
import cn.callalin.android.account.data.AuthUser;
import cn.callalin.android.framework.core.R;
import cn.callalin.android.message.barcode.dispatch.ScanResultDispatcher;

import static cn.solnetro.branch.MainLooperWaits.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A code picked from the album is read by the scanner and handed to the screen waiting for it;
 * my QR card shows the user's code and shares it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BarcodeTest {

    @Test
    public void scannedCodeReachesTheWaitingScreen() throws Exception {
        AtomicReference<File> code = new AtomicReference<>();
        BarcodeCreator.create("http://user.nav.example/user/detail?userId=u-1", code::set);
        AtomicReference<String> read = new AtomicReference<>();
        ScanResultDispatcher.getInstance().addListener(result -> {
            read.set(result.getText());
            return true;
        });

        CaptureActivity scanner = Robolectric.buildActivity(CaptureActivity.class).setup().get();
        scanner.findViewById(R.id.album_view).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(scanner).getNextStartedActivityForResult();
        shadowOf(scanner).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(code.get())));

        waitFor(() -> read.get() != null);
        assertEquals("http://user.nav.example/user/detail?userId=u-1", read.get());
        assertTrue(scanner.isFinishing());
    }

    @Test
    public void myCardShowsMyCodeAndShares() throws Exception {
        AuthUser user = new AuthUser();
        user.setCallalinId("u-1");
        user.setNickname("小李");
        user.setAuthToken("t-1");
        AccountManager.getInstance().setCurrentUser(user, false);

        MyBarcodeActivity card = Robolectric.buildActivity(MyBarcodeActivity.class).setup().get();
        assertTrue(new File(card.getCacheDir(), "barcode").list().length > 0);
        card.findViewById(R.id.share_btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Fragment dialog = card.getSupportFragmentManager().findFragmentByTag("shareDialog");
        assertNotNull(dialog);
    }
}
