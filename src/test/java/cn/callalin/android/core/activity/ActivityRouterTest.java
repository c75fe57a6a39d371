package cn.callalin.android.core.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import cn.callalin.android.core.activity.refactorwebview.HTML5Activity;
import cn.callalin.android.core.activity.refactorwebview.HtmlExtra;
import cn.callalin.android.core.api.verify.ErrorDialogActivity;
import cn.callalin.android.core.api.verify.ErrorDialogParams;
import cn.callalin.android.core.api.verify.SMSVerifyActivity;
import cn.callalin.android.core.api.verify.VerifyHandler;
import stubs.server.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * URL routing as the app starts it (the Application initialises the router): registered handlers
 * first, the in-app web page as fallback, and the API error actions.
 */
@RunWith(RobolectricTestRunner.class)
public class ActivityRouterTest {

    @Before
    public void setUp() {
        StubServer.start().reset();
    }

    @Test
    public void handlerFirstThenWebPageFallback() {
        final List<String> handled = new ArrayList<>();
        ActivityRouter.register("http://advert.nav.callalin.cn/egg", new UrlRouter.UrlHandler() {
            @Override
            public boolean start(Context context, String url) {
                handled.add(url);
                return true;
            }
        });
        assertTrue(ActivityRouter.canHandle("http://advert.nav.callalin.cn/egg?x=1"));
        assertEquals("http://advert.nav.callalin.cn/egg?x=1", handled.get(0));
        assertNull(nextStarted());

        // Nothing registered: the page opens in the in-app browser.
        assertTrue(ActivityRouter.canHandle("http://admin.example/account/agreement/"));
        Intent web = nextStarted();
        assertEquals(HTML5Activity.class.getName(), web.getComponent().getClassName());
        assertEquals("http://admin.example/account/agreement/",
                ((HtmlExtra) web.getSerializableExtra("__core__extra_html__")).getOriginUrl());

        // Without fallback an unknown address is left to the caller; a non-web address never opens a page.
        assertFalse(ActivityRouter.setHandlerEnabled("http://admin.example/account/agreement/", false));
        assertFalse(ActivityRouter.canHandle("weixin://dl/chat"));
        assertNull(nextStarted());
    }

    @Test
    public void navRouterPagesGetDefaultParamsInTheWebFallback() {
        assertTrue(ActivityRouter.canHandle("http://help.nav.router.example/faq?_platform=ios"));
        String url = ((HtmlExtra) nextStarted().getSerializableExtra("__core__extra_html__")).getOriginUrl();
        // Missing default parameters are added, ones the address already has are kept.
        assertEquals("ios", Uri.parse(url).getQueryParameter("_platform"));
        assertTrue(url, Uri.parse(url).getQueryParameterNames().contains("_system"));
    }

    @Test
    public void errorActionsOpenTheirScreens() {
        assertTrue(ActivityRouter.findHandler("http://error.nav.example/verify/sms") instanceof VerifyHandler);
        assertTrue(ActivityRouter.canHandle("http://error.nav.example/verify/sms?retry=true&message=" + Uri.encode("请验证手机")));
        Intent sms = nextStarted();
        assertEquals(SMSVerifyActivity.class.getName(), sms.getComponent().getClassName());
        assertEquals("请验证手机", sms.getStringExtra("message"));

        assertTrue(ActivityRouter.canHandle("http://error.nav.example/dialog/default?title=" + Uri.encode("提示")
                + "&message=" + Uri.encode("账号异常") + "&okButton=" + Uri.encode("知道了")));
        Intent dialog = nextStarted();
        assertEquals(ErrorDialogActivity.class.getName(), dialog.getComponent().getClassName());
        ErrorDialogParams params = (ErrorDialogParams) dialog.getSerializableExtra("params");
        assertEquals("账号异常", params.message);
        assertEquals("知道了", params.okButton);
    }

    private static Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }
}
