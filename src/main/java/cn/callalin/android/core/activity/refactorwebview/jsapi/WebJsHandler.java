package cn.callalin.android.core.activity.refactorwebview.jsapi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import cn.callalin.android.core.activity.ActivityRouter;
import cn.callalin.android.core.activity.refactorwebview.HTML5Activity;
import cn.callalin.android.core.activity.refactorwebview.HtmlExtra;
import cn.callalin.android.core.activity.refactorwebview.MenuOptions;
import cn.callalin.android.core.activity.refactorwebview.protocol.util.UrlUtils;
import cn.callalin.android.core.activity.refactorwebview.webview.JsBridge;
import cn.callalin.android.core.activity.refactorwebview.webview.CallalinWebView;
import cn.callalin.android.core.config.AppConfig;
import cn.callalin.android.core.utils.StringUtils;

import java.util.Map;

/**
 * WebView Web 处理器：/web/*。
 */
public class WebJsHandler extends RegisteringBridgeHandler {

    public WebJsHandler(CallalinWebView webView, JsBridge bridge) {
        super(webView, bridge);
    }

    @Override
    protected void registerHandlers() {
        bridge.registerFunction("/web/open", new JsBridge.JsFunction() {
            @Override
            public String call(Map<String, String> params) {
                return openWeb(params);
            }
        });

        bridge.registerFunction("/web/setting", new JsBridge.JsFunction() {
            @Override
            public String call(Map<String, String> params) {
                return setWebSetting(params);
            }
        });

        bridge.registerFunction("/web/back", new JsBridge.JsFunction() {
            @Override
            public String call(Map<String, String> params) {
                return goBack();
            }
        });

        bridge.registerFunction("/web/close", new JsBridge.JsFunction() {
            @Override
            public String call(Map<String, String> params) {
                return closeWeb();
            }
        });

        bridge.registerFunction("/web/menu", new JsBridge.JsFunction() {
            @Override
            public String call(Map<String, String> params) {
                return showMenu();
            }
        });
    }

    // --- Private implementations ---

    private String openWeb(Map<String, String> params) {
        // A null parameter map opens nothing.
        if (params != null) {
            String url = params.get("url");
            // When the router call for this url returns true, no page is opened here.
            if (ActivityRouter.setHandlerEnabled(url, false)) {
                return null;
            }

            String orientation = params.get("orientation");
            // titleBar and async default to true when absent; menu defaults to true as well, so
            // the option button is hidden only when the page passes false, e.g. menu=false gives
            // disableOptionButton true.
            boolean isShowTitleBar = UrlUtils.parseBooleanOrDefault(params.get("titleBar"), true);
            String title = params.get("title");
            // button holds the menu description parsed by MenuOptions.form, while menu only
            // toggles the option button.
            String menus = params.get("button");
            String menu = params.get("menu");
            boolean async = UrlUtils.parseBooleanOrDefault(params.get("async"), true);
            boolean disableOptionButton = !UrlUtils.parseBooleanOrDefault(menu, true);

            HtmlExtra htmlExtra = new HtmlExtra.Builder()
                    .originUrl(url)
                    .showTitleBar(isShowTitleBar)
                    .title(title)
                    .orientation(orientation)
                    .menuOptions(MenuOptions.form(menus))
                    .hideOptionButton(disableOptionButton)
                    .openAsync(async)
                    .build();
            HTML5Activity.start(webView.getContext(), htmlExtra);
        }
        return null;
    }

    private String goBack() {
        // Without back history the call is ignored rather than closing the page.
        if (webView.canGoBack()) {
            webView.goBack();
        }
        return null;
    }

    private String closeWeb() {
        Context context = webView.getContext();
        // Only an Activity context can be finished; any other context leaves the page open.
        if (context instanceof Activity) {
            ((Activity) context).finish();
        }
        return null;
    }

    private String showMenu() {
        // The menu is shown by whatever receiver listens for this local action; nothing here waits
        // for it.
        Intent intent = new Intent("cn.callalin.android.web.SHOW_MENU_DIALOG");
        LocalBroadcastManager.getInstance(AppConfig.getApplication()).sendBroadcast(intent);
        return null;
    }

    private String setWebSetting(Map<String, String> params) {
        String title = params.get("title");
        String orientation = params.get("orientation");
        String toolbar = params.get("toolbar");

        Intent intent = new Intent("cn.callalin.android.web.WEB_SETTING");
        // The title bar stays shown unless toolbar is given; Boolean.valueOf treats only "true" in
        // any case as true, so e.g. "1" or "yes" hide it.
        boolean showTitleFinal = true;
        if (StringUtils.isNotEmpty(toolbar)) {
            showTitleFinal = Boolean.valueOf(toolbar);
        }

        HtmlExtra htmlExtra = new HtmlExtra.Builder()
                .title(title)
                .orientation(orientation)
                .showTitleBar(showTitleFinal)
                .build();
        // The settings travel as an HtmlExtra under the __core__extra_html__ key; a null title or
        // orientation is handed to the builder unchanged.
        intent.putExtra("__core__extra_html__", htmlExtra);
        LocalBroadcastManager.getInstance(webView.getContext()).sendBroadcast(intent);
        return null;
    }
}
