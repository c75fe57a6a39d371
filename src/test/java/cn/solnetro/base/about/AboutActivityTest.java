package cn.solnetro.base.about;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import cn.solnetro.branch.R;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * About us, opened from the personal centre with the app's details.
 */
@RunWith(RobolectricTestRunner.class)
public class AboutActivityTest {

    @Test
    public void showsTheDetailsItWasOpenedWith() {
        Activity centre = Robolectric.buildActivity(Activity.class).setup().get();
        AboutInfo info = new AboutInfo();
        info.setAppName("SolneTro");
        info.setVersion("2.3.0");
        info.setTell("13800000000");
        info.setEmail("contactus@company.example");
        info.setWeb("www.company.example");
        info.setWxPublic("示例公众号");
        info.setLogo(R.mipmap.jjr_yd_1);
        AboutActivity.launch(centre, info);

        Intent next = shadowOf(centre).getNextStartedActivity();
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class, next).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("SolneTro", text(about, R.id.tv_app_name));
        assertEquals("2.3.0", text(about, R.id.tv_version));
        assertEquals("13800000000", text(about, R.id.tv_phone));
        assertEquals("contactus@company.example", text(about, R.id.tv_email));
        assertEquals("www.company.example", text(about, R.id.tv_web));
        assertEquals("示例公众号", text(about, R.id.tv_wxp));
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }
}
