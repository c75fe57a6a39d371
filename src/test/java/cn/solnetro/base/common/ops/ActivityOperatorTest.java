package cn.solnetro.base.common.ops;

import android.content.Intent;
import android.os.Looper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;

import cn.callalin.android.core.api.exception.ApiException;
import cn.solnetro.base.common.bean.TokenInfo;
import cn.solnetro.base.feedback.api.FeedbackApi;
import cn.solnetro.branch.login.activity.LoginActivity;
import cn.solnetro.branch.pay.activity.GetCashSuccessActivity;
import stubs.server.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Remote control of the open screens: when the server says the sign-in has expired (6003), the
 * screen in front opens sign-in, the other screens close, and the token is dropped.
 */
@RunWith(RobolectricTestRunner.class)
public class ActivityOperatorTest {

    @Before
    public void setUp() {
        StubServer.start().reset();
    }

    @Test
    public void expiredSignInClosesTheScreensAndOpensSignIn() throws Exception {
        TokenInfo.setToken("no-longer-valid");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        GetCashSuccessActivity front = Robolectric.buildActivity(GetCashSuccessActivity.class,
                new Intent().putExtra("amount", "10.00")).setup().get();

        try {
            new FeedbackApi().createFeedback("服务价格", Collections.singletonList("价格太高"), "");
            fail("the server should refuse the token");
        } catch (ApiException e) {
            assertEquals(6003, e.getApiResponse().getErrorCode());
        }
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(LoginActivity.class.getName(), shadowOf(front).getNextStartedActivity().getComponent().getClassName());
        assertTrue(front.isFinishing());
        assertFalse(login.isFinishing());
        assertEquals("", TokenInfo.getToken());
    }
}
