package cn.callalin.android.core;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.Request;

import cn.callalin.android.account.AccountManager;
import cn.callalin.android.account.data.AuthUser;
import cn.callalin.android.core.http.HttpClientWrapper;
import stubs.server.StubServer;
import stubs.server.routes.AccountRoutes;

/** Registers a phone on the stand-in account server and signs the app in with its token. */
public final class SignedInUser {

    private SignedInUser() {
    }

    public static AuthUser signIn(StubServer server, String phone) throws Exception {
        JSONObject check = post("/api/open/v2/register/check.htm", "phoneNumber", phone, "password", "secret1");
        String smsId = check.getJSONObject("data").getString("smsId");
        JSONObject submit = post("/api/open/v2/register/submit.htm", "smsId", smsId,
                "smsCode", AccountRoutes.lastSmsCode(server, phone));
        AuthUser user = new AuthUser();
        user.setAuthToken(submit.getJSONObject("data").getString("authToken"));
        user.setPhone(phone);
        AccountManager.getInstance().setCurrentUser(user, false);
        AccountManager.getInstance().registerAuthToken(user.getAuthToken());
        return user;
    }

    private static JSONObject post(String path, String... params) throws Exception {
        FormEncodingBuilder form = new FormEncodingBuilder();
        for (int i = 0; i < params.length; i += 2) {
            form.add(params[i], params[i + 1]);
        }
        String body = HttpClientWrapper.getDefault().execute(new Request.Builder()
                .url(StubServer.ADDRESS + path).post(form.build()));
        return JSON.parseObject(body);
    }
}
