/*
 * Turns a protocol URI into a page action chosen by its path. The actions are: open a new HTML5
 * page, broadcast a settings request, go back, close the hosting activity, or broadcast a menu
 * request. handle passes the session to dispatch, which reads query parameters from the inherited
 * uri and returns null on every path, so callers never get a result string. Page options are
 * packed into an HtmlExtra built from query values, with unset booleans falling back to defaults.
 */
package cn.callalin.android.core.activity.refactorwebview.protocol;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.content.LocalBroadcastManager;
import android.webkit.WebView;

import cn.callalin.android.core.activity.ActivityRouter;
import cn.callalin.android.core.activity.refactorwebview.HTML5Activity;
import cn.callalin.android.core.activity.refactorwebview.HtmlExtra;
import cn.callalin.android.core.activity.refactorwebview.MenuOptions;
import cn.callalin.android.core.activity.refactorwebview.config.BaseProtocolHandler;
import cn.callalin.android.core.activity.refactorwebview.protocol.util.UrlUtils;
import cn.callalin.android.core.activity.refactorwebview.webview.WebViewSession;
import cn.callalin.android.core.config.AppConfig;
import cn.callalin.android.core.utils.StringUtils;

public class WebActionHandler extends BaseProtocolHandler {
    public WebActionHandler(Uri uri) {
        super(uri);
    }

    @Override
    public String handle(WebViewSession context) {
        return dispatch(context);
    }

    /**
     * A path that matches none of the five cases does nothing and still returns null.
     */
    private String dispatch(WebViewSession context) {
        switch (uri.getPath()) {
            case "/open":
                openPage(context);
                break;

            case "/setting":
                openSettings(context);
                break;

            case "/back":
                goBack(context);
                break;

            case "/close":
                closePage(context);
                break;

            case "/menu":
                showMenu();
                break;
        }

        return null;
    }

    private void openPage(WebViewSession context) {
        String url = uri.getQueryParameter("url");
        // When ActivityRouter.setHandlerEnabled(url, false) returns true, the method stops here
        // and no HTML5Activity is started.
        if (ActivityRouter.setHandlerEnabled(url, false)) {
            return;
        }
        String orientation = uri.getQueryParameter("orientation");
        // titleBar and async default to true when missing or empty; any other non-empty value
        // except a case-insensitive "true" gives false.
        boolean withTitleBar = UrlUtils.parseBooleanOrDefault(uri.getQueryParameter("titleBar"), true);
        String title = uri.getQueryParameter("title");
        String menu = uri.getQueryParameter("button");

        String hiddenMenu = uri.getQueryParameter("menu");
        boolean async = UrlUtils.parseBooleanOrDefault(uri.getQueryParameter("async"), true);
        // The menu parameter is inverted. Absent or "true" gives hiddenOptionButton false, while
        // "false" gives true and hides the option button. The separate button parameter goes to
        // MenuOptions.form.
        boolean hiddenOptionButton = !UrlUtils.parseBooleanOrDefault(hiddenMenu, true);

        HtmlExtra htmlExtra = new HtmlExtra.Builder()
                .originUrl(url)
                .showTitleBar(withTitleBar)
                .title(title)
                .orientation(orientation)
                .menuOptions(MenuOptions.form(menu))
                .hideOptionButton(hiddenOptionButton)
                .openAsync(async)
                .build();
        // The new page is started from the context that hosts this web view.
        HTML5Activity.start(context.getWebView().getContext(), htmlExtra);
    }

    private void goBack(WebViewSession context) {
        WebView webView = context.getWebView();
        // Without back history the call does nothing.
        if (webView.canGoBack()) {
            webView.goBack();
        }
    }

    private void closePage(WebViewSession context) {
        Context viewContext = context.getWebView().getContext();
        // If the web view sits in a context that is not an Activity, closing is skipped without
        // any notice.
        if (viewContext instanceof Activity) {
            ((Activity) viewContext).finish();
        }
    }

    private void showMenu() {
        Intent intent = new Intent("cn.callalin.android.web.SHOW_MENU_DIALOG");
        // The broadcast stays inside the app process; only receivers registered with
        // LocalBroadcastManager for this action get it.
        LocalBroadcastManager.getInstance(AppConfig.getApplication()).sendBroadcast(intent);
    }

    private void openSettings(WebViewSession context) {
        String title = uri.getQueryParameter("title");
        String orientation = uri.getQueryParameter("orientation");
        String showTitleBar = uri.getQueryParameter("toolbar");

        Intent intent = new Intent("cn.callalin.android.web.WEB_SETTING");
        // The title bar is shown when toolbar is missing or empty, or when it reads "true" in any
        // case. For example, "TRUE" shows it and "no" hides it.
        boolean showTitle = !StringUtils.isNotEmpty(showTitleBar) || Boolean.valueOf(showTitleBar);
        // The extra carries only the title, orientation and title bar flag; receivers read it
        // under this key.
        intent.putExtra("__core__extra_html__",
                new HtmlExtra.Builder()
                        .title(title)
                        .orientation(orientation)
                        .showTitleBar(showTitle)
                        .build());

        LocalBroadcastManager.getInstance(context.getWebView().getContext()).sendBroadcast(intent);
    }
}
