package cn.callalin.android.image.avatar;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;
import android.widget.ImageView;

import com.bumptech.glide.load.resource.drawable.GlideDrawable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Collections;

import cn.callalin.android.account.AccountManager;
import cn.callalin.android.account.activity.ChangeUserNameActivity;
import cn.callalin.android.album.library.activity.SelectImageActivity;
import cn.callalin.android.core.SignedInUser;
import cn.callalin.android.framework.core.R;
import cn.callalin.android.image.avatar.activity.ClipActivity;
import cn.callalin.android.image.avatar.activity.EmptyResultActivity;
import stubs.server.StubServer;
import stubs.server.routes.BaseRoutes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;
import static cn.solnetro.branch.MainLooperWaits.waitFor;

/**
 * The avatar: tapped on the profile page, a photo is chosen, cropped and uploaded, each screen
 * reached through the relay page, and the uploaded picture becomes the user's avatar.
 */
@RunWith(RobolectricTestRunner.class)
public class AvatarUploaderTest {

    private StubServer server;

    @Before
    public void setUp() {
        server = StubServer.start();
        server.reset();
    }

    @Test
    public void pickedPhotoIsCroppedAndUploadedAsTheAvatar() throws Exception {
        SignedInUser.signIn(server, "13800138011");
        ChangeUserNameActivity profile = Robolectric.buildActivity(ChangeUserNameActivity.class, new Intent()).setup().get();
        profile.findViewById(R.id.btn_change_user_add_head).performClick();

        // the album, for one photo, through the relay page
        EmptyResultActivity relay = relay(EmptyResultActivity.class);
        ShadowActivity.IntentForResult album = shadowOf(relay).getNextStartedActivityForResult();
        assertEquals(SelectImageActivity.class.getName(), album.intent.getComponent().getClassName());
        assertEquals(1, album.intent.getIntExtra("image_select_count", 0));
        File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "me.png");
        Bitmap picture = Bitmap.createBitmap(600, 400, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.BLUE);
        try (FileOutputStream out = new FileOutputStream(photo)) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(relay).receiveResult(album.intent, Activity.RESULT_OK, new Intent()
                .putStringArrayListExtra("image_selected", new ArrayList<>(Collections.singletonList(photo.getPath()))));

        // the crop page, then its result back through a second relay
        EmptyResultActivity clipRelay = relay(EmptyResultActivity.class);
        ShadowActivity.IntentForResult clip = shadowOf(clipRelay).getNextStartedActivityForResult();
        assertEquals(ClipActivity.class.getName(), clip.intent.getComponent().getClassName());
        assertEquals(photo.getAbsolutePath(), clip.intent.getStringExtra("__image_url__"));
        ClipActivity crop = Robolectric.buildActivity(ClipActivity.class, clip.intent).setup().get();
        crop.findViewById(R.id.user__tv_confirm).performClick();
        waitFor(crop::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(crop).getResultCode());
        shadowOf(clipRelay).receiveResult(clip.intent, Activity.RESULT_OK, shadowOf(crop).getResultIntent());

        waitFor(() -> AccountManager.getInstance().getCurrentUser().getAvatar() != null
                && AccountManager.getInstance().getCurrentUser().getAvatar().startsWith(StubServer.ADDRESS));
        assertNotNull(BaseRoutes.image(server, AccountManager.getInstance().getCurrentUser().getAvatar()));
        // The profile shows it, loaded from the server.
        final ImageView avatar = (ImageView) profile.findViewById(R.id.user_head_img);
        waitFor(() -> avatar.getDrawable() instanceof GlideDrawable);
    }

    private static <T extends Activity> T relay(Class<T> type) {
        // the pages the relay itself started are in the same queue: skip to the next relay
        shadowOf(Looper.getMainLooper()).idle();
        Intent next;
        do {
            next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            assertNotNull(next);
        } while (!type.getName().equals(next.getComponent().getClassName()));
        return Robolectric.buildActivity(type, next).setup().get();
    }
}
