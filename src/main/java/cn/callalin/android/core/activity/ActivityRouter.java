/*
 * Keeps one static UrlRouter, a DefaultRouter made by init, and forwards each static call to it.
 * init also stores a handler for one virtual navigation address and lets ErrorActionHandlers add
 * its own. Each forwarding method catches any exception, logs it, and returns false or null
 * instead.
 */
package cn.callalin.android.core.activity;

import android.content.Context;

import cn.callalin.android.core.utils.LogUtils;

/**
 * 统一路由
 * 在合适的时机隐式或显示调用 register方法用于路由
 */
public class ActivityRouter {

    /**
     * Set only by init. Before init runs, every method here throws a NullPointerException, which
     * is caught and logged, and returns false or null.
     */
    private static UrlRouter router;

    public static void init(Context context) {
        router = new DefaultRouter(context);

        router.registerHandler("http://virtual.nav.router.example", new UrlRouter.VirtualUrlHandler());
        // Error actions from API responses (ErrorActionInterceptor) open their screens through these.
        ErrorActionHandlers.register(router);
    }

    /**
     * 注册在指定路由注册响应的处理方法
     * 如果该路由存在则默认替换
     * 该路由已经存在则替换原有路由
     *
     * @param urlString 路由地址
     * @param handler   路由处理方法
     * @return 注册结果
     */
    public static boolean register(String urlString, UrlRouter.UrlHandler handler) {
        try {
            return router.registerHandler(urlString, handler);
        } catch (Exception e) {
            LogUtils.error("默认替换", e);
            return false;
        }
    }

    public static UrlRouter.UrlHandler findHandler(String urlString) {
        UrlRouter.UrlHandler handler = null;
        try {
            // Null means either no handler is stored under this exact string or the lookup threw.
            handler = router.findHandler(urlString);
        } catch (Exception e) {
            LogUtils.error("Exception", e);
        }
        return handler;
    }

    /**
     * 使用路由
     *
     * @param urlString 路由地址
     * @return 使用路由结果
     */
    public static boolean canHandle(String urlString) {
        try {
            // With DefaultRouter this does more than test: it starts the matched handler or
            // screen, and may open a web page.
            return router.canHandle(urlString);
        } catch (Exception e) {
            LogUtils.error("默认替换", e);
            return false;
        }
    }

    public static boolean setHandlerEnabled(String urlString, boolean traditional) {
        try {
            return router.setHandlerEnabled(urlString, traditional);
        } catch (Exception e) {
            LogUtils.error("默认替换", e);
            return false;
        }
    }
}
