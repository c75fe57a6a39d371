package cn.callalin.android.core.api;

import android.content.Intent;
import android.widget.EditText;

import com.alibaba.fastjson.JSONObject;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.Request;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

import cn.callalin.android.account.AccountManager;
import cn.callalin.android.account.data.AuthUser;
import cn.callalin.android.core.SignedInUser;
import cn.callalin.android.core.api.exception.ApiException;
import cn.callalin.android.core.api.model.PagedResult;
import cn.callalin.android.core.api.verify.ErrorAction;
import cn.callalin.android.core.api.verify.SMSVerifyActivity;
import cn.callalin.android.core.http.HttpClientWrapper;
import cn.callalin.android.core.stat.oort.clicklog.ClickEventApi;
import cn.callalin.android.core.stat.oort.clicklog.ClickEventModel;
import cn.callalin.android.framework.core.R;
import stubs.server.StubServer;
import stubs.server.routes.AccountRoutes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;
import static cn.solnetro.branch.MainLooperWaits.waitForValue;

/**
 * The API client against the stand-in server: form POSTs and the envelope read back, 403 signing
 * the user out, an error action's check followed by the retried request, and the rules of paging and
 * error actions.
 */
@RunWith(RobolectricTestRunner.class)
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
    public void smsCheckActionOpensItsScreenThenTheRequestIsRetried() throws Exception {
        SignedInUser.signIn(server, "13900004444");
        final ClickEventApi api = new ClickEventApi();
        api.addClickEvent("btn_pay", "支付按钮");
        // The server now asks this user to verify the phone: the read answers 444 with the SMS action.
        HttpClientWrapper.getDefault().execute(new Request.Builder()
                .url(StubServer.ADDRESS + "/api/open/risk/verify-phone.htm")
                .post(new FormEncodingBuilder().add("phoneNumber", "13900004444").build()));

        final FutureTask<ClickEventModel> read = new FutureTask<>(new Callable<ClickEventModel>() {
            @Override
            public ClickEventModel call() throws Exception {
                return api.fetchClickEvent("btn_pay");
            }
        });
        new Thread(read).start();
        Intent started = waitForValue(new Callable<Intent>() {
            @Override
            public Intent call() {
                return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            }
        });
        assertEquals(SMSVerifyActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("为了账号安全，请验证手机号", started.getStringExtra("message"));

        // The check screen sends an SMS to the signed-in phone; the code typed in passes the check.
        SMSVerifyActivity check = Robolectric.buildActivity(SMSVerifyActivity.class, started).setup().get();
        String code = waitForValue(new Callable<String>() {
            @Override
            public String call() {
                return AccountRoutes.lastSmsCode(server, "13900004444");
            }
        });
        ((EditText) check.findViewById(R.id.code_input)).setText(code);
        check.findViewById(R.id.ok).performClick();
        waitForValue(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return read.isDone() ? Boolean.TRUE : null;
            }
        });
        assertEquals("支付按钮", read.get().getClientEventName());
        assertTrue(check.isFinishing());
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
