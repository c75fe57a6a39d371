package cn.callalin.android.core.stat.oort.clicklog;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import cn.callalin.android.account.AccountManager;
import cn.callalin.android.core.SignedInUser;
import cn.callalin.android.framework.core.R;
import stubs.server.StubServer;
import stubs.server.routes.CoreRoutes;

import static org.junit.Assert.assertEquals;
import static cn.solnetro.branch.MainLooperWaits.waitFor;

/** A signed-in user names an unnamed click event; the admin server then holds the name. */
@RunWith(RobolectricTestRunner.class)
public class ClickEventEditActivityTest {

    private StubServer server;

    @Before
    public void setUp() {
        server = StubServer.start();
        server.reset();
        AccountManager.getInstance().logout();
    }

    @Test
    public void unnamedEventGetsItsName() throws Exception {
        SignedInUser.signIn(server, "13900003333");
        Intent intent = new Intent(RuntimeEnvironment.application, ClickEventEditActivity.class);
        intent.putExtra("clickEventID", "home_banner");
        ClickEventEditActivity activity = Robolectric.buildActivity(ClickEventEditActivity.class, intent).setup().get();

        final EditText input = (EditText) activity.findViewById(R.id.event_name_input);
        waitFor(() -> input.getVisibility() == View.VISIBLE);
        input.setText("首页横幅");
        activity.findViewById(R.id.add).performClick();

        android.support.v7.app.AlertDialog dialog = (android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(activity::isFinishing);

        assertEquals("首页横幅", CoreRoutes.state(server).clickEvents.get("home_banner"));
    }
}
