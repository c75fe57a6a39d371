/*
 * Public entry point of the advert SDK: a lazily created singleton whose instance methods forward
 * to an AdManagerDelegate created alongside it. getInstance runs doInit on first use. doInit
 * creates the instance and delegate, registers event handlers, and calls initOthers to start
 * ResourceManager, load domains, register the egg debug route and hand AdInitializer.init to
 * AppConfig.runTask. initForeground and initBackground are separate run-once static flags, preload
 * settings go straight to ResourceManager, and the static loadGlideAd overloads forward to
 * AdManagerDelegate without needing an instance.
 */
package cn.callalin.android.sdk.advert.ad;

import android.app.Activity;
import android.app.Application;
import android.app.Fragment;
import android.content.Context;

import cn.callalin.android.core.activity.ActivityRouter;
import cn.callalin.android.core.activity.UrlRouter;
import cn.callalin.android.core.config.AppConfig;
import cn.callalin.android.sdk.advert.bean.Ad;
import cn.callalin.android.sdk.advert.bean.AdItem;
import cn.callalin.android.sdk.advert.egglog.EggDebugPanel;
import cn.callalin.android.sdk.advert.event.handler.EventHandlerProvider;
import cn.callalin.android.sdk.advert.util.AdInitializer;
import cn.callalin.android.sdk.advert.util.AdLogger;
import cn.callalin.android.sdk.advert.util.AdOptionCopier;

import java.util.List;

public class AdManager {

    public static final int AD_VER = 3;

    /**
     * initForeground only flips this flag and returns; it starts no work.
     */
    private static boolean initForeground = false;

    /**
     * Guards AdInitializer.initBackground so it runs at most once per process, because
     * initBackground checks and sets it under the class lock.
     */
    private static boolean initBackground = false;
    /**
     * Set only in doInit and never reset, so after the first successful creation getInstance
     * returns the existing instance.
     */
    private static boolean initialized = false;
    private static volatile AdManager instance;
    /**
     * Created in doInit together with instance. Every instance method dereferences it, and an
     * instance can only come from doInit because the constructor is private.
     */
    private static AdManagerDelegate delegate;

    private AdManager() {
    }

    public static Application getContext() {
        return AppConfig.getApplication();
    }

    public static synchronized void initForeground() {
        if (initForeground) {
            return;
        }
        initForeground = true;
    }

    public static synchronized void initBackground() {
        if (initBackground) {
            return;
        }
        initBackground = true;
        AdInitializer.initBackground();
    }

    /**
     * The instance is assigned before initOthers runs. If initOthers throws, later getInstance
     * calls return the existing instance and do not retry the remaining setup.
     */
    private static synchronized AdManager doInit() {
        if (instance == null) {
            instance = new AdManager();
            delegate = new AdManagerDelegate();
            AdLogger.log("Init success.");
            EventHandlerProvider.getInstance().register();
            initialized = true;
            initOthers();
        }
        return instance;
    }

    /**
     * Static synchronized, so it shares the class monitor with doInit and the init methods; the
     * nested doInit call re-enters the same lock.
     */
    public static synchronized AdManager getInstance() {
        if (!hadInit() || instance == null) {
            doInit();
        }
        return instance;
    }

    /**
     * Steps run in this order: resources are initialised and quickly checked, domains are loaded,
     * the debug route is registered, and AdInitializer.init is queued last through
     * AppConfig.runTask.
     */
    private static void initOthers() {
        ResourceManager.getInstance().init();
        ResourceManager.getInstance().quickCheck();
        // 加载域名
        AdDomainManager.loadDomain();
        // 小蛋
        ActivityRouter.register("http://advert.nav.callalin.cn/egg", new UrlRouter.UrlHandler() {
            @Override
            public boolean start(Context context, String s) {
                // The route reports itself handled only when showPanel returns true.
                return new EggDebugPanel(null, null, null).showPanel();
            }
        });
        // AdManager 初始化完毕后,需要做的事情
        AppConfig.runTask(new Runnable() {
            @Override
            public void run() {
                AdInitializer.init();
            }
        });
    }

    /**
     * 添加资源到预加载列表
     *
     * @param adId 广告位id
     */
    public void addToPreload(long adId) {
        ResourceManager.getInstance().addToPreload(adId);
    }

    /**
     * 设置预加载资源检查间隔时间
     *
     * @param duration 间隔时间
     */
    public void setPreloadCheckDuration(int duration) {
        ResourceManager.getInstance().setPreloadCheckDuration(duration);
    }

    /**
     * 获取预加载资源的检查间隔时间
     *
     * @return 返回间隔时间
     */
    public int getPreloadCheckDuration() {
        return ResourceManager.getInstance().getPreloadCheckDuration();
    }

    private static boolean hadInit() {
        return initialized;
    }

    /**
     * The loadAd overloads are synchronized on the AdManager instance, which serializes only the
     * call into the delegate, not any work the delegate starts later.
     */
    public synchronized <T extends AdListener> void loadAd(final AdView adView, final AdOptions options, final T adListener) {
        delegate.loadAd(adView, options, adListener);
    }

    @Deprecated
    public synchronized <T extends AdListener> void loadAd(AdOptions options, T adListener) {
        delegate.loadAd(false, options, adListener);
    }

    @Deprecated
    public synchronized <T extends AdListener> AdView loadAd(final boolean returnErrorView,
                                                  final AdOptions options,
                                                  final T adListener) {
        return delegate.loadAd(returnErrorView, options, adListener);
    }

    public synchronized <T extends AdListener> AdView loadAd(Fragment fragment,
                                               final AdOptions options,
                                               final T adListener) {
        // The Fragment, support Fragment and Activity overloads each wrap their host in an
        // AdContext with the other two slots null, and always pass returnErrorView as false.
        return this.loadAd(new AdContext(null, fragment, null), false, options, adListener);
    }

    public synchronized <T extends AdListener> AdView loadAd(android.support.v4.app.Fragment supportFragment,
                                               final AdOptions options,
                                               final T adListener) {
        return this.loadAd(new AdContext(null, null, supportFragment), false, options, adListener);
    }

    public synchronized <T extends AdListener> AdView loadAd(Activity activity,
                                               final AdOptions options,
                                               final T adListener) {
        return this.loadAd(new AdContext(activity, null, null), false, options, adListener);
    }

    public synchronized <T extends AdListener> AdView loadAd(AdContext context,
                                               boolean returnErrorView,
                                               final AdOptions options,
                                               final T adListener) {
        return delegate.loadAd(context, returnErrorView, options, adListener);
    }

    public synchronized void loadAd(final AdOptions options, final AdDataListener dataListener) {
        delegate.loadAd(options, dataListener);
    }

    /**
     * Uses an Ad the caller already holds instead of loading one.
     */
    public synchronized <T extends AdListener> void loadAd(final AdView adView, final Ad ad, final AdOptions options, final T adListener) {
        delegate.loadAd(adView, ad, options, adListener);
    }

    /**
     * Unlike the loadAd overloads, the loadAdSync methods are not synchronized on the instance.
     */
    public AdResult loadAdSync(AdView adView, AdOptions adOptions, AdActionListener adActionListener) {
        return delegate.loadAdSync(adView, adOptions, adActionListener);
    }

    public AdResult loadAdSync(AdOptions adOptions) {
        return delegate.loadAdSync(adOptions);
    }

    /**
     * @param maxWaitingSeconds 最大等待时间
     */
    public static void loadGlideAd(Activity activity, AdOptions adOptions, int maxWaitingSeconds) {
        // maxWaitingSeconds is passed on unchanged; how long to wait is decided in
        // AdManagerDelegate.
        AdManagerDelegate.loadGlideAd(activity, adOptions, maxWaitingSeconds);
    }

    public static void loadGlideAd(final Activity activity, final List<AdItemHandler> handlerList) {
        AdManagerDelegate.loadGlideAd(activity, handlerList);
    }

    public static void loadGlideAd(final Activity activity, final Ad ad) {
        AdManagerDelegate.loadGlideAd(activity, ad);
    }

    public void showDebugDialog(AdOptions options, Ad ad, AdItem adItem) {
        delegate.showDebugDialog(options, ad, adItem);
    }

    public boolean triggerErrorClickRate(AdItemHandler adItemHandler) {
        return delegate.triggerErrorClickRate(adItemHandler);
    }

    public boolean triggerErrorClickRate(AdItem adItem) {
        return delegate.triggerErrorClickRate(adItem);
    }

    /**
     * Delegates to AdOptionCopier; the direction is from the first argument into the second.
     */
    public void copyAdOption(AdOption from, AdOption target) {
        AdOptionCopier.copy(from, target);
    }

    /**
     * Mutable holder for a synchronous result: the loaded Ad and the handlers for its items. Both
     * fields stay null until set.
     */
    public static class AdResult {
        private Ad ad;
        private List<AdItemHandler> adItemHandlers;

        public Ad getAd() {
            return ad;
        }

        public void setAd(Ad ad) {
            this.ad = ad;
        }

        public List<AdItemHandler> getAdItemHandlers() {
            return adItemHandlers;
        }

        public void setAdItemHandlers(List<AdItemHandler> adItemHandlers) {
            this.adItemHandlers = adItemHandlers;
        }
    }
}
