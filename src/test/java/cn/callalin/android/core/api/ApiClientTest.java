package cn.callalin.android.core.api;

import com.alibaba.fastjson.JSONObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Arrays;

import cn.callalin.android.account.AccountManager;
import cn.callalin.android.account.data.AuthUser;
import cn.callalin.android.core.SignedInUser;
import cn.callalin.android.core.api.exception.ApiException;
import cn.callalin.android.core.api.model.PagedResult;
import cn.callalin.android.core.api.verify.ErrorAction;
import cn.callalin.android.core.stat.oort.clicklog.ClickEventApi;
import stubs.server.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/**
 * The API client against the stand-in server: form POSTs and the envelope read back, 403 signing
 * the user out, and the rules of paging and error actions.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = cn.solnetro.base.config.AppConfig.class)
public class ApiClientTest {

    private StubServer server;

    @Before
    public void setUp() {
        server = StubServer.start();
        server.reset();
        AccountManager.getInstance().logout();
    }

    @Test
    public void postedDataIsReadBack() throws Exception {
        SignedInUser.signIn(server, "13900001111");
        ClickEventApi api = new ClickEventApi();
        api.addClickEvent("btn_pay", "支付按钮");
        assertEquals("支付按钮", api.fetchClickEvent("btn_pay").getClientEventName());
    }

    @Test
    public void forbiddenAnswerSignsTheUserOut() throws Exception {
        AuthUser stale = new AuthUser();
        stale.setAuthToken("expired-token");
        stale.setPhone("13900002222");
        AccountManager.getInstance().setCurrentUser(stale, false);
        AccountManager.getInstance().registerAuthToken("expired-token");
        try {
            new ClickEventApi().fetchClickEvent("btn_pay");
            fail("403 expected");
        } catch (ApiException e) {
            assertEquals(403, e.getErrorCode());
        }
        assertFalse(AccountManager.getInstance().isLoggedIn());
    }

    @Test
    public void pagingEndsWhenTheServerSaysNoMore() throws Exception {
        JSONObject last = StubServer.page(Arrays.asList("a", "b"), false, "c2");
        PagedResult<String> page = new ApiResponse(last).parseFetchMoreResponse(String.class);
        assertTrue(page.isFinished());
        assertEquals("c2", page.getLabel());
        assertEquals(Arrays.asList("a", "b"), page.getItems());

        JSONObject noFlag = StubServer.page(Arrays.asList("c"), true, "c3");
        noFlag.getJSONObject("data").remove("hasMore");
        assertFalse(new ApiResponse(noFlag).parseFetchMoreResponse(String.class).isFinished());
    }

    @Test
    public void errorCodesMapToActions() {
        assertTrue(ErrorAction.shouldIntercept(444));
        assertTrue(ErrorAction.shouldIntercept(445));
        assertTrue(ErrorAction.shouldIntercept(50001));
        assertFalse(ErrorAction.shouldIntercept(403));
        assertTrue(ErrorAction.isActionSupported(ErrorAction.VERIFY_SMS.url + "?retry=true", "1.0"));
        assertFalse(ErrorAction.isActionSupported(ErrorAction.DIALOG_DEFAULT.url, "2.0"));
        assertFalse(ErrorAction.isActionSupported("http://other.example/dialog/default", "1.0"));
    }
}
