package cn.callalin.android.core.activity;

import android.content.Context;

/**
 * 路由表：按地址（scheme://host 或 scheme://host/path）找到处理者并启动。
 * {@link ActivityRouter} 持有唯一实例，{@link DefaultRouter} 是实现。
 */
public interface UrlRouter {

    /**
     * 注册处理者，已有的同名路由被替换；参数为 null 时返回 false
     */
    boolean registerHandler(String url, UrlHandler handler);

    /**
     * 按注册时的地址取处理者，没有时为 null
     */
    UrlHandler findHandler(String url);

    /**
     * 路由该地址，没有处理者时用内置网页打开
     */
    boolean canHandle(String url);

    /**
     * 路由该地址；webFallback 为 false 时没有处理者就返回 false，不打开网页
     */
    boolean setHandlerEnabled(String url, boolean webFallback);

    /**
     * 某个路由的处理者
     */
    interface UrlHandler {
        /**
         * @return 是否已处理该地址
         */
        boolean start(Context context, String url);
    }

    /**
     * 打开 Activity 之前的检查，返回 false 时不打开
     */
    interface UrlInterceptor {
        boolean intercept(String url);
    }

    /**
     * 虚拟路由：地址只用来占位（没有页面），收下即算处理完，不再交给网页兜底。
     */
    class VirtualUrlHandler implements UrlHandler {
        @Override
        public boolean start(Context context, String url) {
            return true;
        }
    }
}
