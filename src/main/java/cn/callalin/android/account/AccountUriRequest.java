package cn.callalin.android.account;

import android.net.Uri;

import cn.callalin.android.account.activity.AccountNavigator;
import cn.callalin.android.account.api.data.CheckType;
import cn.callalin.android.core.activity.refactorwebview.config.BaseProtocolHandler;
import cn.callalin.android.core.activity.refactorwebview.webview.WebViewSession;
import cn.callalin.android.core.config.AppConfig;

import com.alibaba.fastjson.JSONObject;

public class AccountUriRequest extends BaseProtocolHandler {

    public AccountUriRequest(Uri uri) {
        super(uri);
    }

    @Override
    public String handle(WebViewSession session) {
        String path = uri.getPath();

        switch (path) {
            case "/get":
                return buildUserJson();
            case "/login":
                return handleLogin();
            case "/logout":
                return handleLogout();
            case "/register":
                return handleRegister();
        }

        return null;
    }

    public String buildUserJson() {
        JSONObject result = new JSONObject();
        if (AccountManager.getInstance().getCurrentUser() != null) {
            fillResult(result, AccountManager.getInstance().getCurrentUser(), true, 0, "");
        } else {
            fillResult(result, null, false, 0, "");
        }
        return result.toString();
    }

    private String handleLogin() {
        if (AppConfig.getActivity() != null) {
            String referrer = "";
            try {
                referrer = uri.getQueryParameters("from").get(0);
            } catch (Exception ignored) {
            }
            AccountManager.getInstance().login(AppConfig.getActivity(), CheckType.FALSE, 1, referrer);
        }
        return null;
    }

    private String handleLogout() {
        AccountManager.getInstance().logout();
        return null;
    }

    private String handleRegister() {
        if (AppConfig.getActivity() != null) {
            String referrer = "";
            try {
                referrer = uri.getQueryParameters("from").get(0);
            } catch (Exception ignored) {
            }
            AccountNavigator.launchRegister(AppConfig.getActivity(), CheckType.FALSE, 2, referrer);
        }
        return null;
    }
}
