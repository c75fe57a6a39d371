package cn.callalin.android.message.friend;

import android.content.Intent;
import android.view.View;
import android.widget.FrameLayout;

import com.alibaba.fastjson.JSONObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import cn.callalin.android.framework.core.R;
import cn.callalin.android.message.MessageNavigator;
import cn.callalin.android.message.friend.api.FollowApi;
import cn.callalin.android.sdk.advert.ad.SdkTestSupport;
import stubs.server.StubServer;
import stubs.server.routes.SdkRoutes;

import static cn.solnetro.branch.MainLooperWaits.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * "Add friends" lists the users nearby; following one is kept by the social service, and can be
 * undone.
 */
@RunWith(RobolectricTestRunner.class)
public class FriendsTest {

    private StubServer server;

    @Before
    public void setUp() {
        server = StubServer.start();
        server.reset();
    }

    @Test
    public void nearbyUserIsFollowedAndUnfollowed() throws Exception {
        JSONObject user = new JSONObject(true);
        user.put("userId", "u-42");
        user.put("name", "老王");
        user.put("gender", "Male");
        JSONObject nearby = new JSONObject(true);
        nearby.put("user", user);
        nearby.put("distance", 1500);
        SdkTestSupport.post("http://nearby.example/api/open/user/nearly-put.htm", "application/json",
                nearby.toJSONString().getBytes("UTF-8"));

        MessageNavigator.openAddFriends();
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        MessageAddFriendsActivity screen = Robolectric.buildActivity(MessageAddFriendsActivity.class, intent).setup().get();
        waitFor(() -> screen.getAdapter().getCount() == 1);

        View row = screen.getAdapter().getView(0, null, new FrameLayout(screen));
        row.findViewById(R.id.focus).performClick();
        waitFor(() -> Boolean.TRUE.equals(SdkRoutes.state(server).follows.get("u-42")));
        waitFor(() -> row.findViewById(R.id.focused).getVisibility() == View.VISIBLE);
        assertEquals(1, screen.getAdapter().getItemAt(0).getUser().getFollowStatus());

        assertTrue(new FollowApi().unfollow("u-42"));
        assertFalse(SdkRoutes.state(server).follows.containsKey("u-42"));
    }
}
